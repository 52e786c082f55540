package max

import android.util.SparseIntArray
import android.widget.SectionIndexer
import java.text.Collator
import kotlin.math.abs

/**
 * The count comes from ItemCounter, but items are read by casting it to ContactsListAdapter. Any
 * other implementation throws ClassCastException.
 */
class AlphabetIndexer(private val initialChecker: ItemCounter, private val alphabet: String) : SectionIndexer {
    interface ItemCounter {
        val count: Int
    }

    private val alphabetSize: Int
    private val positionCache = SparseIntArray(alphabet.length)
    /**
     * PRIMARY strength ignores case and accents, so "a" and "Á" fall in the same section.
     */
    private val splitter: Collator = Collator.getInstance().apply {
        strength = Collator.PRIMARY
    }
    private val sections: Array<String>

    fun compareSectionKey(sortKey: String, letter: Char?): Int {
        // An empty sort key is compared as a single space.
        val sectionKey = if (sortKey.isEmpty()) " " else sortKey.substring(0, 1)
        return splitter.compare(sectionKey, letter?.toString())
    }

    init {
        // Creating array of strings from characters
        sections = alphabet.map { it.toString() }.toTypedArray()

        // Determining size of sorted alphabet
        alphabetSize = alphabet.length
    }


    override fun getPositionForSection(section: Int): Int {
        var safeSection = section
        // Sections at or before the first one map to position 0.
        if (safeSection <= 0) {
            return 0
        }
        // Sections past the end are clamped to the last letter.
        if (safeSection >= alphabetSize) {
            safeSection = alphabetSize - 1
        }
        val sectionChar = alphabet[safeSection]

        // Int.MIN_VALUE marks "not cached". Entries are keyed by character code and stay until
        // this indexer is discarded.
        val ASCIIposition = positionCache[sectionChar.code, Int.MIN_VALUE]
        if (ASCIIposition != Int.MIN_VALUE) {
            return ASCIIposition
        }

        // If we have already computed the value for the previous section, reuse that value.
        val count = initialChecker.count
        var left = 0

        // Start the search at the cached position of the previous section
        if (safeSection > 0) {
            val prevSectionChar = alphabet[safeSection - 1]
            val prevPosition = positionCache[prevSectionChar.code, Int.MIN_VALUE]
            if (prevPosition != Int.MIN_VALUE) {
                // The list is sorted, so this section cannot start before the previous section's
                // start.
                left = abs(prevPosition)
            }
        }
        var right = count
        var mid = (left + right) / 2

        /*
     Binary search for the first item whose sort key starts with the section character
     */
        while (mid < right) {
            val listItem = (initialChecker as ContactsListAdapter).getItem(mid) as ContactsListData
            val searchKey = listItem.sortKey

            if (searchKey != null) {
                val comp = compareSectionKey(searchKey, sectionChar)
                if (comp == 0) {
                    if (left != mid) {
                        right = mid
                        mid = (left + right) / 2
                        continue
                    }
                    break
                } else if (comp < 0) {
                    val nextKey = mid + 1
                    if (nextKey < count) {
                        left = nextKey
                    } else {
                        // This case means the character wasn't found in the list but we are at the end of the list
                        mid = nextKey
                        break
                    }
                } else {
                    right = mid
                }
                mid = (left + right) / 2
            } else if (mid != 0) {
                // If we encounter a null sortkey in our query, move left
                mid--
            } else {
                // We have gotten a null sort key, and this is the first entry
                // in the list. There's nowhere else to go, so return 0
                break
            }
        }
        positionCache.put(sectionChar.code, mid)
        return mid
    }

    /*
     This is the index of the section matching the initial of the sort key at the given position
     */
    override fun getSectionForPosition(position: Int): Int {
        try {
            val sortKey = ((initialChecker as ContactsListAdapter).getItem(position) as ContactsListData).sortKey
            for (i in 0 until alphabetSize) {
                val key = alphabet[i]
                // Only an index out of range is caught. A position whose key matches no letter
                // maps to section 0.
                if (compareSectionKey(sortKey!!, key) == 0) {
                    return i
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            LOG.warn("Hit exception getting section $e")
            // Return a safe value and log the error.
        }
        return 0
    }

    /**
     * The section labels, one for each character of the alphabet.
     */
    override fun getSections(): Array<out Any> {
        return sections
    }

    companion object {
        private val LOG =
            TaggedLogger(AlphabetIndexer::class.java)
    }
}
