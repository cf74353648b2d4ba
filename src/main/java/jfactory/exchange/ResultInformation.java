package jfactory.exchange;

import java.io.Serializable;

/**
 * Esta clase define una interface para todos aquellos objetos que tengan asignado un objeto ResultInfo para
 * controlar la tarea realizada, su estado y los datos que pudieran ser de aplicación cuando se transporten
 * el ResultInfo como parte de otro objeto.
 *
*/
public interface ResultInformation extends Serializable {

	/**
	 * The MCDataSet converters find getResultInfo by method name, not through this interface.
	 */
	public void setResultInfo(ResultInfo resultInfo);
	public ResultInfo getResultInfo();

}
