/*
 * Carries a named sequence with its current and maximum values, kept in nullable Long fields and
 * exposed through both primitive and Object accessors.
 */
package jfactory.exchange;

public class SequencesInfo extends InfoAccessor {

	/**
	 * Define el nombre de la secuencia.
	 */
	private String name;
	/**
	 *  Valor de la Secuencia (Long).
	 */
	private Long longSeq;
	/**
	 *  Valor máximo de la Secuencia (Long).
	 */
	private Long maxLongSeq;


	// Métodos Get/Set.

	public void setName(String name){this.name = name;}
	public String getName(){return this.name;}

	/**
	 * An unset value makes the primitive getters return 0, so a sequence never set and one set to
	 * 0 look alike here; the Object getters below tell them apart by returning null.
	 */
	public void setLongSeq(long longSeq){this.longSeq = new Long(longSeq);}
	public long   getLongSeq(){return (longSeq == null)?0:this.longSeq.longValue();}

	public void setMaxLongSeq(long maxLongSeq){this.maxLongSeq = new Long(maxLongSeq);}
	public long   getMaxLongSeq(){return (maxLongSeq == null)?0:this.maxLongSeq.longValue();}

	/**
	 * These methods read and write the same name field as setName and getName.
	 */
	public void setNameObject(String name){this.name = name;}
	public String getNameObject(){return this.name;}

	public void setLongSeqObject(Long longSeq){this.longSeq = longSeq;}
	public Long getLongSeqObject(){return this.longSeq;}

	public void setMaxLongSeqObject(Long maxLongSeq){this.maxLongSeq = maxLongSeq;}
	public Long getMaxLongSeqObject(){return this.maxLongSeq;}

}
