/*
 * Normalizes a word by lower-casing it and replacing acute-accented vowels with plain ones, so
 * Canción and cancion stem to the same text.
 */
package jfactory.util.search;

public class SpanishStemmer{
	/**
	 * Cleared and refilled on each stem call; the String returned by toString is separate, so
	 * later calls do not change earlier results.
	 */
	private StringBuffer sb;
	
	public SpanishStemmer(){
    	sb=new StringBuffer();
	}
	
	public String stem(String str){
		String result=str.toLowerCase(); 
		sb.delete(0,sb.length());
		sb.insert(0,result);
		sb=stripAccents(sb);
		return sb.toString();
	}
	
	/**
	 * Edits the buffer in place, character by character; any other character, such as ñ or ü, is
	 * left unchanged.
	 */
	private StringBuffer stripAccents(StringBuffer sb){
		for(int i=0;i<sb.length();i++){
			if(sb.charAt(i)=='á'){
				sb.setCharAt(i,'a');
			}else if(sb.charAt(i)=='é'){
				sb.setCharAt(i,'e');
			}else if(sb.charAt(i)=='í'){
				sb.setCharAt(i,'i');
			}else if(sb.charAt(i)=='ó'){
				sb.setCharAt(i,'o');
			}else if(sb.charAt(i)=='ú'){
				sb.setCharAt(i,'u');
			}else if(sb.charAt(i)=='Á'){
				sb.setCharAt(i,'A');
			}else if(sb.charAt(i)=='É'){
				sb.setCharAt(i,'E');
			}else if(sb.charAt(i)=='Í'){
				sb.setCharAt(i,'I');
			}else if(sb.charAt(i)=='Ó'){
				sb.setCharAt(i,'O');
			}else if(sb.charAt(i)=='Ú'){
				sb.setCharAt(i,'U');
			}
		}
		return sb;
	}
	
}
