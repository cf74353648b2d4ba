package jfactory.exchange;

/**
 * Base class for exceptions occured into the model´s structure.
 *
 */
public class DataSetException extends Exception {
}
