-- Tabla de secuencias de jfactory.jbean.Sequences y de jfactory.ejb.util (SequenceEntityBean, Sequences,
-- SequencesString): por cada NAME, el primer valor aun no reservado (bloques de 100).
CREATE TABLE IF NOT EXISTS SEQUENCES (
  NAME VARCHAR(100) NOT NULL PRIMARY KEY,
  LONG_SEQ BIGINT NOT NULL
);
