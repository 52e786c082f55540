/*
 * Array-backed binary min-heap whose nodes store their own slot index and owning heap, which lets
 * removeAt take a node out of any position. offer casts each element to EventLoopBase.DelayedTask,
 * grows the storage and sifts the new element up. removeAt moves the last element into the freed
 * slot and sifts it up or down. _size is volatile, but the methods take no lock of their own.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public class PriorityQueue<T extends HeapNode & Comparable<? super T>> {
    public volatile int _size = 0;
    public T[] heap;

    public final void offer(T t) {
        EventLoopBase.DelayedTask task = (EventLoopBase.DelayedTask) t;
        // The node records its owning heap before it is inserted.
        task.setHeap(this);
        HeapNode[] nodes = this.heap;
        if (nodes == null) {
            nodes = new HeapNode[4];
            this.heap = (T[]) nodes;
        } else if (this._size >= nodes.length) {
            // Storage starts at 4 slots and doubles when full; for example, a fifth offer copies
            // the array to 8 slots.
            Object[] copyOf = Arrays.copyOf(nodes, this._size * 2);
            Intrinsics.checkNotNullExpressionValue(copyOf, "java.util.Arrays.copyOf(this, newSize)");
            nodes = (HeapNode[]) copyOf;
            this.heap = (T[]) nodes;
        }
        int i = this._size;
        this._size = i + 1;
        nodes[i] = t;
        // The node's index is recorded before siftUp, and swap keeps it current as the node moves.
        task.index = i;
        siftUp(i);
    }

    public final T peek() {
        T[] nodes = this.heap;
        // Returns null when storage was never allocated, and also after the last removal, because
        // removeAt clears each freed slot.
        return nodes != null ? nodes[0] : null;
    }

    public final T removeAt(int i) {
        T[] nodes = this.heap;
        Intrinsics.checkNotNull(nodes);
        // After the decrement, _size is the index of the last element, which is the element that
        // fills the freed slot.
        this._size--;
        restore: {
            if (i < this._size) {
                // Example: removing index 1 from five nodes sets _size to 4, swaps slots 1 and 4,
                // and then compares the moved node with its parent at slot 0.
                swap(i, this._size);
                int parent = (i - 1) / 2;
                if (i > 0) {
                    HeapNode node = nodes[i];
                    Intrinsics.checkNotNull(node);
                    Comparable comparable = (Comparable) node;
                    HeapNode parentNode = nodes[parent];
                    Intrinsics.checkNotNull(parentNode);
                    // A node smaller than its parent can only move up; otherwise it is sifted
                    // down.
                    if (comparable.compareTo(parentNode) < 0) {
                        swap(i, parent);
                        siftUp(parent);
                        break restore;
                    }
                }
                // Sift the moved node down towards the leaves
                while (true) {
                    int child = i * 2 + 1;
                    if (child >= this._size) {
                        break;
                    }
                    T[] current = this.heap;
                    Intrinsics.checkNotNull(current);
                    int right = child + 1;
                    if (right < this._size) {
                        HeapNode rightNode = current[right];
                        Intrinsics.checkNotNull(rightNode);
                        Comparable comparable = (Comparable) rightNode;
                        HeapNode leftNode = current[child];
                        Intrinsics.checkNotNull(leftNode);
                        // Takes the smaller of the two children, so the node that is promoted
                        // keeps the heap order.
                        if (comparable.compareTo(leftNode) < 0) {
                            child = right;
                        }
                    }
                    HeapNode node = current[i];
                    Intrinsics.checkNotNull(node);
                    Comparable comparable = (Comparable) node;
                    HeapNode childNode = current[child];
                    Intrinsics.checkNotNull(childNode);
                    // Stops once the node is no larger than its smaller child.
                    if (comparable.compareTo(childNode) <= 0) {
                        break;
                    }
                    swap(i, child);
                    i = child;
                }
            }
        }
        // The removed node now sits in the old last slot; it is detached with no heap and index
        // -1, and its slot is cleared.
        HeapNode removed = nodes[this._size];
        Intrinsics.checkNotNull(removed);
        removed.setHeap(null);
        removed.setIndex(-1);
        nodes[this._size] = null;
        return (T) removed;
    }

    public final void siftUp(int i) {
        int parent;
        for (; i > 0; i = parent) {
            T[] nodes = this.heap;
            Intrinsics.checkNotNull(nodes);
            // The parent of slot i is (i - 1) / 2; for example, slot 5 has parent 2.
            parent = (i - 1) / 2;
            HeapNode parentNode = nodes[parent];
            Intrinsics.checkNotNull(parentNode);
            Comparable comparable = (Comparable) parentNode;
            HeapNode node = nodes[i];
            Intrinsics.checkNotNull(node);
            // Equal keys do not swap, so a new node stops below any node with the same priority.
            if (comparable.compareTo(node) <= 0) {
                return;
            }
            swap(i, parent);
        }
    }

    public final void swap(int i, int i2) {
        T[] nodes = this.heap;
        Intrinsics.checkNotNull(nodes);
        HeapNode second = nodes[i2];
        Intrinsics.checkNotNull(second);
        HeapNode first = nodes[i];
        Intrinsics.checkNotNull(first);
        nodes[i] = (T) second;
        nodes[i2] = (T) first;
        // Both nodes' stored indexes are updated so that they keep matching their array slots.
        second.setIndex(i);
        first.setIndex(i2);
    }
}
