package jfactory.util;

/**
 * Utilidad para ordenar un array.
 */
public class Array {

    /**
     * Sorts in place in ascending comparator order using a max-heap, and is not stable. An array
     * that is already sorted, including an empty or one-element array, returns after at most n-1
     * comparisons.
     */
    public static void sort(Object[] unsorted, Comparator c) {
        Array helper = new Array();
        helper.elements = unsorted;
        helper.comparator = c;

        if (helper.isSorted()) {
            return;
        }

        helper.heap = new Object[helper.elements.length];
        // size is the index of the last heap element, so -1 means the heap is empty.
        helper.size = -1;

        helper.fillHeap();
        helper.drainHeap();
    }

    private Object[] elements;
    private Object[] heap;
    private int size = -1;

    private Comparator comparator;

    private boolean isSorted() {
        for (int i = 1; i < elements.length; i++) {
            if (comparator.compare(elements[i], elements[i - 1]) < 0) {
                return false;
            }
        }
        return true;
    }

    private void fillHeap() {
        for (int i = elements.length - 1; i >= 0; i--) {
            // The heap is a separate array, so drainHeap can overwrite elements freely.
            heap[++size] = elements[i];
            siftUp(size);
        }
    }

    private void drainHeap() {
        // The largest remaining element goes to the highest free index, which gives ascending
        // order.
        for (int i = heap.length - 1; i >= 0; i--) {
            elements[i] = heap[0];
            siftDown(0);
        }
    }

    private void siftUp(int n) {
        Object token = heap[n];
        while (n > 0) {
            int parentN = (n - 1) / 2;
            Object parent = heap[parentN]; // parent of item at n

            if (comparator.compare(parent, token) >= 0) {
                break;
            }
            heap[n] = parent;
            n = parentN;
        }
        heap[n] = token;        // put new item into heap
    }

    /**
     * Removes the root by promoting the larger child along one path. The hole left at the end is
     * then filled with the last element, and size shrinks by one.
     */
    private void siftDown(int n) {
        while (n < size) {
            int leftN = n * 2 + 1;

            if (leftN <= size) {
                // left is in range, may or may not be greater

                Object heapLeft = heap[leftN];
                int rightN = leftN + 1;

                if (rightN <= size) {
                    // right is in range, may or may not be greater
                    Object heapRight = heap[rightN];
                    if (comparator.compare(heapLeft, heapRight) < 0) {
                        // rightChild is greater
                        heap[n] = heapRight;
                        n = rightN;
                        continue;
                    }
                } else {
                    // right is out of range, thus is automatically less
                    heap[n] = heapLeft;
                    fillFromLast(leftN);
                    break;
                }

                // left child is greater or equal
                heap[n] = heapLeft;
                n = leftN;
                continue;
            } else {
                fillFromLast(n);
                break;
            }
        }
        size--;
    }

    private void fillFromLast(int n) {
        // Moves the last element into the vacated slot.
        if (n < size) {
            heap[n] = heap[size];
            siftUp(n);
        }
    }
}
