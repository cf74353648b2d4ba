-- Tabla de secuencias de jfactory.ejb.util (SequenceEntityBean, Sequences, SequencesString).
CREATE TABLE SEQUENCES (
  NAME     VARCHAR(100) NOT NULL PRIMARY KEY,
  LONG_SEQ BIGINT       NOT NULL
);
