/*
 * Stores a row's coefficients as a singly linked list threaded through three parallel arrays, kept
 * in ascending variable id order, with head as the first slot and nextIds as the links. Values are
 * written by f, which sets them, and by c, which adds to them with a 0.001 tolerance; g removes an
 * entry, and e folds another row into this one by substitution. Each new entry increments the
 * variable's l field and calls a(row) on it, while each removal decrements l and, when its flag is
 * set, calls b(row). Slots freed by g are marked with id -1 and reused, and the arrays double when
 * no slot is free.
 */
package max;

import java.util.Arrays;

// Variables of a row kept as a sorted linked list inside parallel arrays
public class ArrayRowVariables implements i7.a
{
    /**
     * The row handed to a(row) and b(row) on each variable that is added or removed.
     */
    public final i7 row;
    /**
     * Its d array is indexed by a stored variable id to get the o7 object back, as in clear, a and
     * toString.
     */
    public final j7 cache;
    /**
     * Number of live entries; every traversal stops after size steps as well as at a -1 link.
     */
    public int size;
    /**
     * Follows the array length and is doubled together with all three arrays when they grow.
     */
    public int capacity;
    /**
     * Each slot holds a variable's b value, or -1 once g frees it; slots never used hold 0 from
     * allocation, so the free-slot scan does not find them.
     */
    public int[] variableIds;
    /**
     * Index of the next slot in list order, or -1 at the end of the list.
     */
    public int[] nextIds;
    public float[] values;
    /**
     * -1 means the list is empty.
     */
    public int head;
    /**
     * While full is false, tail is the highest slot handed out so far and tail+1 is the next fresh
     * slot; once full is true, tail names a slot to try for reuse.
     */
    public int tail;
    public boolean full;

    public ArrayRowVariables(final i7 row, final j7 cache) {
        this.size = 0;
        // All three arrays start with room for 8 entries.
        this.capacity = 8;
        this.variableIds = new int[8];
        this.nextIds = new int[8];
        this.values = new float[8];
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.row = row;
        this.cache = cache;
    }

    @Override
    public final void clear() {
        // Calls b(row) on each listed variable still present in cache.d, then resets the markers;
        // array contents stay as they were and only become unreachable through head, tail, full
        // and size.
        for (int head = this.head, i = 0; head != -1 && i < this.size; head = this.nextIds[head], ++i) {
            final o7 solverVariable = this.cache.d[this.variableIds[head]];
            if (solverVariable != null) {
                solverVariable.b(this.row);
            }
        }
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.size = 0;
    }

    @Override
    public final float d(final o7 solverVariable) {
        // Linear walk in list order; a missing variable also yields 0.
        for (int head = this.head, i = 0; head != -1 && i < this.size; head = this.nextIds[head], ++i) {
            if (this.variableIds[head] == solverVariable.b) {
                return this.values[head];
            }
        }
        return 0.0f;
    }

    @Override
    public final float g(final o7 solverVariable, final boolean b) {
        int head = this.head;
        if (head != -1) {
            int next;
            for (int i = 0, index = -1; head != -1 && i < this.size; head = next) {
                if (this.variableIds[head] == solverVariable.b) {
                    if (head == this.head) {
                        this.head = this.nextIds[head];
                    }
                    else {
                        this.nextIds[index] = this.nextIds[head];
                    }
                    // The flag only decides whether b(row) is called; l and size drop either way.
                    if (b) {
                        solverVariable.b(this.row);
                    }
                    --solverVariable.l;
                    --this.size;
                    // Marking the slot -1 lets the free-slot scan in f and c reuse it.
                    this.variableIds[head] = -1;
                    // When the arrays are full, the freed slot becomes the next reuse candidate
                    // through tail.
                    if (this.full) {
                        this.tail = head;
                    }
                    // values[head] is not cleared, so it still holds the removed coefficient here.
                    return this.values[head];
                }
                next = this.nextIds[head];
                ++i;
                index = head;
            }
            return 0.0f;
        }
        return 0.0f;
    }

    @Override
    public final void f(final o7 solverVariable, final float n) {
        if (n == 0.0f) {
            this.g(solverVariable, true);
            return;
        }
        int n2 = this.head;
        // Empty list: the entry goes into slot 0.
        if (n2 == -1) {
            this.head = 0;
            this.values[this.head] = n;
            this.variableIds[this.head] = solverVariable.b;
            this.nextIds[this.head] = -1;
            ++solverVariable.l;
            solverVariable.a(this.row);
            ++this.size;
            if (!this.full) {
                ++this.tail;
                if (this.tail >= this.variableIds.length) {
                    this.full = true;
                    this.tail = this.variableIds.length - 1;
                }
            }
            return;
        }
        int i = 0;
        int n3 = -1;
        // n3 ends as the last node whose id is below the new id, which in an ascending list is the
        // insertion predecessor; -1 means insert at the head. Example: ids 2 -> 5 -> 9 and
        // inserting 7 leaves n3 at the slot holding 5.
        while (n2 != -1 && i < this.size) {
            if (this.variableIds[n2] == solverVariable.b) {
                this.values[n2] = n;
                return;
            }
            if (this.variableIds[n2] < solverVariable.b) {
                n3 = n2;
            }
            n2 = this.nextIds[n2];
            ++i;
        }
        // Slot choice: the next fresh slot when not full; when full, tail if its id is -1,
        // otherwise one past the end.
        int tail = this.tail + 1;
        if (this.full) {
            tail = this.tail;
            if (this.variableIds[this.tail] != -1) {
                tail = this.variableIds.length;
            }
        }
        int n4 = tail;
        // Past the end while fewer entries than slots exist: take the first slot marked -1.
        if (tail >= this.variableIds.length && this.size < this.variableIds.length) {
            for (int j = 0; j < this.variableIds.length; ++j) {
                if (this.variableIds[j] == -1) {
                    n4 = j;
                    break;
                }
            }
        }
        int n5 = n4;
        // No slot found: double the capacity and use the first new slot. Example: capacity 8, size
        // 8, tail 7 still in use gives slot 8, arrays of 16, tail set to 7 here and advanced to 8
        // below.
        if (n4 >= this.variableIds.length) {
            n5 = this.variableIds.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = n5 - 1;
            this.values = Arrays.copyOf(this.values, this.capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
            this.nextIds = Arrays.copyOf(this.nextIds, this.capacity);
        }
        this.variableIds[n5] = solverVariable.b;
        this.values[n5] = n;
        // Link after the predecessor, or make the new slot the head.
        if (n3 != -1) {
            this.nextIds[n5] = this.nextIds[n3];
            this.nextIds[n3] = n5;
        }
        else {
            this.nextIds[n5] = this.head;
            this.head = n5;
        }
        ++solverVariable.l;
        solverVariable.a(this.row);
        ++this.size;
        if (!this.full) {
            ++this.tail;
        }
        // full also becomes true once size reaches the array length, even if tail has not.
        if (this.size >= this.variableIds.length) {
            this.full = true;
        }
        if (this.tail >= this.variableIds.length) {
            this.full = true;
            this.tail = this.variableIds.length - 1;
        }
    }

    @Override
    public void c(final o7 solverVariable, final float n, final boolean b) {
        if (n <= -0.001f || n >= 0.001f) {
            int n2 = this.head;
            if (n2 == -1) {
                this.head = 0;
                this.values[this.head] = n;
                this.variableIds[this.head] = solverVariable.b;
                this.nextIds[this.head] = -1;
                ++solverVariable.l;
                solverVariable.a(this.row);
                ++this.size;
                if (!this.full) {
                    ++this.tail;
                    if (this.tail >= this.variableIds.length) {
                        this.full = true;
                        this.tail = this.variableIds.length - 1;
                    }
                }
                return;
            }
            int i = 0;
            int n3 = -1;
            while (n2 != -1 && i < this.size) {
                if (this.variableIds[n2] == solverVariable.b) {
                    final float[] values = this.values;
                    final float n4 = values[n2] + n;
                    float values2;
                    if (n4 > -0.001f && n4 < 0.001f) {
                        values2 = 0.0f;
                    }
                    else {
                        values2 = n4;
                    }
                    values[n2] = values2;
                    if (values2 == 0.0f) {
                        if (n2 == this.head) {
                            this.head = this.nextIds[n2];
                        }
                        else {
                            this.nextIds[n3] = this.nextIds[n2];
                        }
                        if (b) {
                            solverVariable.b(this.row);
                        }
                        if (this.full) {
                            this.tail = n2;
                        }
                        --solverVariable.l;
                        --this.size;
                    }
                    return;
                }
                if (this.variableIds[n2] < solverVariable.b) {
                    n3 = n2;
                }
                n2 = this.nextIds[n2];
                ++i;
            }
            // Slot selection and growth follow the same steps as in f.
            int tail = this.tail + 1;
            if (this.full) {
                tail = this.tail;
                if (this.variableIds[this.tail] != -1) {
                    tail = this.variableIds.length;
                }
            }
            int n5 = tail;
            if (tail >= this.variableIds.length && this.size < this.variableIds.length) {
                for (int j = 0; j < this.variableIds.length; ++j) {
                    if (this.variableIds[j] == -1) {
                        n5 = j;
                        break;
                    }
                }
            }
            int n6 = n5;
            if (n5 >= this.variableIds.length) {
                n6 = this.variableIds.length;
                this.capacity *= 2;
                this.full = false;
                this.tail = n6 - 1;
                this.values = Arrays.copyOf(this.values, this.capacity);
                this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
                this.nextIds = Arrays.copyOf(this.nextIds, this.capacity);
            }
            this.variableIds[n6] = solverVariable.b;
            // A new entry stores n itself, which the check above keeps at 0.001 or more in
            // magnitude.
            this.values[n6] = n;
            if (n3 != -1) {
                this.nextIds[n6] = this.nextIds[n3];
                this.nextIds[n3] = n6;
            }
            else {
                this.nextIds[n6] = this.head;
                this.head = n6;
            }
            ++solverVariable.l;
            solverVariable.a(this.row);
            ++this.size;
            if (!this.full) {
                ++this.tail;
            }
            if (this.tail >= this.variableIds.length) {
                this.full = true;
                this.tail = this.variableIds.length - 1;
            }
        }
    }

    @Override
    public int h() {
        return this.size;
    }

    @Override
    public float i(final int n) {
        for (int head = this.head, i = 0; head != -1 && i < this.size; head = this.nextIds[head], ++i) {
            if (i == n) {
                return this.values[head];
            }
        }
        return 0.0f;
    }

    @Override
    public float e(final i7 arrayRow, final boolean b) {
        final float value = this.d(arrayRow.a_4);
        this.g(arrayRow.a_4, b);
        final i7.a variables = arrayRow.d;
        for (int size = variables.h(), i = 0; i < size; ++i) {
            final o7 variable = variables.a(i);
            this.c(variable, variables.d(variable) * value, b);
        }
        return value;
    }

    @Override
    public boolean j(final o7 solverVariable) {
        final int head = this.head;
        if (head == -1) {
            return false;
        }
        int i = 0;
        int next = head;
        while (next != -1 && i < this.size) {
            if (this.variableIds[next] == solverVariable.b) {
                return true;
            }
            next = this.nextIds[next];
            ++i;
        }
        return false;
    }

    @Override
    public void k(final float n) {
        for (int head = this.head, i = 0; head != -1 && i < this.size; head = this.nextIds[head], ++i) {
            final float[] values = this.values;
            values[head] /= n;
        }
    }

    @Override
    public String toString() {
        // Each entry appears as " -> value : variable" in list order; an empty list gives an empty
        // string.
        String s = "";
        for (int head = this.head, i = 0; head != -1 && i < this.size; head = this.nextIds[head], ++i) {
            s = (s + " -> ") + this.values[head] + " : ";
            s += this.cache.d[this.variableIds[head]];
        }
        return s;
    }

    @Override
    public o7 a(final int n) {
        for (int head = this.head, i = 0; head != -1 && i < this.size; head = this.nextIds[head], ++i) {
            if (i == n) {
                return this.cache.d[this.variableIds[head]];
            }
        }
        return null;
    }

    @Override
    public void b() {
        for (int head = this.head, i = 0; head != -1 && i < this.size; head = this.nextIds[head], ++i) {
            final float[] values = this.values;
            values[head] *= -1.0f;
        }
    }
}
