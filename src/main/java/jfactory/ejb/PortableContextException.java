package jfactory.ejb;

/**
 * Excepcion lanzada por los contextos portables al buscar o crear sus recursos.
 */
public class PortableContextException extends Exception
{
    public PortableContextException(String message)
    {
        super(message);
    }

    public PortableContextException(Exception cause)
    {
        super(cause);
    }

    public PortableContextException(String message, Exception cause)
    {
        super(message, cause);
    }
}
