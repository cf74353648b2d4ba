/*
 * Node of the circular doubly linked list that Queue builds around a sentinel node; enqueue links
 * new nodes after the tail, and dequeue unlinks the node after the sentinel.
 */
package jfactory.util;

public class QueueElement
{
    public	Object	value;
    public	QueueElement prev;
    public	QueueElement next;


    public QueueElement(Object valueValue, QueueElement prevValue, QueueElement nextValue)
    {
        value = null;
        prev = null;
        next = null;
        value = valueValue;
        prev = prevValue;
        next = nextValue;
    }

    /**
     * Queue uses this for its sentinel, then points the sentinel's prev and next at itself.
     */
    public QueueElement()
    {
        value = null;
        prev = null;
        next = null;
    }
}
