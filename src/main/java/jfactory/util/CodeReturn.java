package jfactory.util;

import java.io.Serializable;

/**
 * Es la clase más simple que se puede utilizar para transmitir un código de
 * error o mensaje de error.
 *
 */
public class CodeReturn implements Serializable
{
	/**
	 * Un código de error numérico
	 */
	public int _intCode;
	/**
	 * Un código de error generico
	 */
	public int _errorCode;
	/**
	 * Codigo alfanumérico que envia el servidor para que lo maneje el cliente
	 */
	public String _stringCode;
	/**
	 * Texto que sale para que el usuario atienda el error, como de advertencia
	 */
	public String _returnText;
	/**
	 * En caso de error de base de datos, el número de celda donde ocurrió
	 */
	public int _cellNumber;
	/**
	 * Objeto con información del objeto al que se refiere la condición. Tendrá
	 * un método toString decentemente.
	 */
	public Object _cellData;

	/**
	 * Constructor simple
	 */
	public CodeReturn()
	{
	}

	/**
	 * Constructor que de una JFactoryException lee los datos de error y los
	 * introduce en este tipo de objeto.
	 */
	public CodeReturn(JFactoryException jfe)
	{
		// Copies all six error fields from the exception unchanged.
		_intCode = jfe._intCode;
		_errorCode = jfe._errorCode;
		_stringCode = jfe._stringCode;
		_returnText = jfe._returnText;
		_cellNumber = jfe._cellNumber;
		_cellData = jfe._cellData;
	}

	/**
	 * Devuelve el texto de representación de esta informacion de error.
	 */
	public String toString()
	{
		// Fields are joined with Log.LS. A null text or cell data appears as "null", and _cellData
		// is shown through its toString.
		return new StringBuffer(64).append(_returnText).append(Log.LS).append(
				"_intCode: ").append(_intCode).append(Log.LS).append(
				"_errorCode: ").append(_errorCode).append(Log.LS).append(
				"_stringCode: ").append(_stringCode).append(Log.LS).append(
				"_cellNumber: ").append(_cellNumber).append(Log.LS).append(
				"_cellData: ").append(_cellData).toString();
	}
}
