/*
 * Turns Spanish text into Lucene tokens: StandardTokenizer splits the text, StandardFilter
 * normalizes the tokens, LowerCaseFilter lowercases them, StopFilter drops the listed Spanish stop
 * words, and SpanishStemFilter handles what remains.
 */
package jfactory.util.search;

import java.io.Reader;
import java.util.Hashtable;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/** Analyzer para textos en castellano: StandardTokenizer, StandardFilter,
 * minusculas, palabras vacias en castellano y SpanishStemFilter (quita acentos).
 */
public final class SpanishAnalyzer extends Analyzer{
	/** Palabras vacias en castellano */
	public static final String[] SPANISH_STOP_WORDS={
		"a","al","algo","ante","antes","como","con","contra","cual","cuando","de","del","desde",
		"donde","durante","e","el","él","ella","ellas","ellos","en","entre","era","es","esa","esas",
		"ese","eso","esos","esta","está","estas","este","esto","estos","fue","ha","hay","la","las",
		"le","les","lo","los","más","me","mi","mucho","muy","nada","ni","no","nos","o","otro","para",
		"pero","poco","por","porque","que","qué","se","sé","ser","si","sí","sin","sobre","son","su",
		"sus","también","tanto","te","tu","tú","un","una","uno","unos","unas","y","ya","yo"
	};

	/**
	 * Built once per analyzer from SPANISH_STOP_WORDS and shared by every stream it creates.
	 */
	private Hashtable stopTable=StopFilter.makeStopTable(SPANISH_STOP_WORDS);

	public SpanishAnalyzer(){
	}

	/**
	 * Lowercasing comes before StopFilter so that "El" matches the lowercase entry "el"; stemming
	 * runs last, on the words left after stop words are removed.
	 */
	public final TokenStream tokenStream(String fieldName, Reader reader){
		TokenStream result=new StandardTokenizer(reader);
		result=new StandardFilter(result);
		result=new LowerCaseFilter(result);
		result=new StopFilter(result,stopTable);
		result=new SpanishStemFilter(result);
		return result;
	}
}
