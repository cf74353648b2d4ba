package jfactory.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/** Esta clase sirve para gestionar una cola de objetos. Un a cola es una estrcutura de tipo FIFO (primero
 * en entrar es el primero en salir) de objetos que dispone de los m&eacute;todos <i>enqueue</i> para
 * introducir objetos en la cola y <i>dequeue</i> para obtener/eliminar objetos de la cola.
 *
 * <H3>Informaci&oacute;n adicional</H3>
 * Esta clase posee una referencia circular.
 */
public class Queue implements Serializable
{
    /**
     * Circular doubly linked list: sentinel.next is the head and tail is the last element. When
     * the queue is empty, tail is the sentinel and the sentinel links to itself.
     */
    private transient QueueElement sentinel = new QueueElement();
    private transient QueueElement tail;
    /**
     * _maxSize is the largest size reached; the shown code never lowers it.
     */
    public	int _size;
    public	int _maxSize;
    public	Log	_log;


    /** Construye una cola.
     * @param log El componente de gesti&oacute;n del <i>log</i> de la aplicaci&oacute;n.
     */
    public Queue(Log log)
    {
        this();
        _log = log;
        // El <i>tail</i> es el último elemento de la cola. Cuando la cola está vacia tiene como único elemento al <I>sentinel</I>
        // Como la cola es circular enlazada el sentinel a sí mismo.
    }

    /** Construye una cola.
     */
    public Queue()
    {
        tail = sentinel;
        _maxSize = 0;
        _log = null;
        sentinel.prev = sentinel.next = sentinel;
    }

    /** Obtiene el tama&ntilde;o actual de la cola.
     * @return El tama&ntilde;o actual de la cola (n&uacute;mero de elementos de la cola).
     */
    public synchronized int size()
    {
        return _size;
    }


    /** Obtiene el tama&ntilde;o m&aacute;ximo de la cola.
     * @return El tama&ntilde;o m&aacute;ximo de la cola (n&uacute;mero de elementos de la cola).
     */
    public synchronized int maxSize()
    {
        return _maxSize;
    }

    /** Obtiene y elimina el primer elemento de la cola.
     * @return El valor que se encuentra en la cola. Obtiene un objeto de tipo null
     * si la cola est&aacute; vacia.
     */
    public synchronized Object dequeue()
    {
        return dequeueUnsynchronized();
    }


    /** Implementaci&oacute;n no sincronizada del m&eacute;todo dequeue().
     * Se trata de un m&eacute;todo auxiliar para componer otro m&eacute;todos.
     * @return El valor que se encuentra en la cola. Obtiene un objeto de tipo null
     * si la cola est&aacute; vacia.
     */
    public Object dequeueUnsynchronized()
    {
        // Callers must hold this queue's lock, as dequeue does.
        Object returnObj;
        try
        {
            returnObj = null;
            if((_size <= 0))
                return null;
            // If there is only one element left, the tail reference
            // has to be reset to the sentinel.
            if(_size == 1)
                tail = sentinel;

            returnObj = sentinel.next.value;
            QueueElement m = sentinel.next;
            m.next.prev = sentinel;
            // m.prev is the sentinel, so this makes the second element the new head.
            m.prev.next = m.next;
            _size --;
        }
        catch (NullPointerException e)
        {
            return (null);
        }
        catch (Exception e)
        {
            returnObj = null;
            if(_log != null)
                _log.writeTrace(Log.ERROR, this, "dequeueUnsynchronized", "Exception ocurred during dequeue: " + e);
        }
        return returnObj;
    }

    /** A&ntilde;ade un elemento al final de la cola.
     * @param value El valor a a&ntilde;adir.
     */
    public synchronized void enqueue(Object value)
    {
        enqueueUnsynchronized(value);
    }

    /** Implementaci&oacute;n no sincronizada del m&eacute;todo enqueue().
     * Se trata de un m&eacute;todo auxiliar para componer otro m&eacute;todos.
     * @param value El valor a a&ntilde;adir.
     */
    public void enqueueUnsynchronized(Object value)
    {
        // Callers must hold this queue's lock, as enqueue does.
        try
        {
            // tail.next is always the sentinel, so the element goes between the last element and
            // the sentinel. A null value is stored like any other, and dequeue then returns null
            // just as it does for an empty queue.
            QueueElement element = new QueueElement(value, tail, tail.next);
            element.next.prev = element;
            element.prev.next = element;
            tail = element;
            if(_size <= 0)
                { _size = 1; if(_maxSize < 1) _maxSize = 1; }
            else
            {
                _size ++;
                if(_size > _maxSize)
                    _maxSize = _size;
            }
        }
        catch (NullPointerException e)
        {
            if(_log != null)
                _log.writeTrace(Log.TRACE, this, "enqueueUnsynchronized", "Cannot enqueue a null " + "pointer. I do nothing.");
        }
        catch (Exception e)
        {
            if(_log != null)
                _log.writeTrace(Log.ERROR, this, "enqueueUnsynchronized", "Exception ocurred during enqueue: " + e);
        }
    }


    /** M&eacute;todo auxiliar de lectura de estado (objetos serializables).
     * @param objectinputstream EL stream de entrada.
     */
    private void readObject(ObjectInputStream objectinputstream) throws IOException, ClassNotFoundException
    {
        // _maxSize and _log come back from the stream; only _size is reset.
        objectinputstream.defaultReadObject();
        // El atributo sentinel no se serializa. Por tanto, se vuelve a construir su valor.
        sentinel = new QueueElement();
        tail = sentinel;
        sentinel.prev = sentinel.next = sentinel;
        // Los elementos tampoco se serializan: la cola se recupera vacia.
        _size = 0;
    }


}
