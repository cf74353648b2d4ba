/*
 * Lucene token filter that passes each token through SpanishStemmer unless its text is in an
 * exclusion table, keeping the original offsets and type on any rewritten token.
 */
package jfactory.util.search;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

public final class SpanishStemFilter extends TokenFilter{
    private Token currentToken=null;
    private SpanishStemmer stemmer=null;
    private Hashtable exclusionTable=null;

    public SpanishStemFilter(TokenStream in){
    	stemmer=new SpanishStemmer();
    	this.input=in;
    }

    public SpanishStemFilter(TokenStream in, Hashtable exclusiontable){
    	this(in);
    	exclusionTable=exclusiontable;
    }

    /**
     * Returns null at end of input. When the stemmed text differs, for example Canción becoming
     * cancion, a new Token carries it; otherwise the input token itself is returned.
     */
    public final Token next() throws IOException{
		if((currentToken=input.next())==null) return null;
		// Hashtable.contains tests values, not keys, so excluded words must be stored as table
		// values.
		if((exclusionTable!=null) && (exclusionTable.contains(currentToken.termText()))){
			return currentToken;
		}else{
			String s=stemmer.stem(currentToken.termText());
			if(!s.equals(currentToken.termText())){
				return new Token(s,currentToken.startOffset(),currentToken.endOffset(),currentToken.type());
			}else{
				return currentToken;
			}
		}
    }

    /**
     * A null stemmer is ignored and the current one is kept.
     */
    public void setStemmer(SpanishStemmer stemmer){
		if(stemmer != null) 
			this.stemmer=stemmer;
    }

    public void setExclusionTable(Hashtable exclusiontable){
    	exclusionTable=exclusiontable;
    }

}
