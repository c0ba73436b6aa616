/*
 * Splits a source string into tokens separated by any of a set of delimiter characters, keeping
 * the index of the last delimiter consumed in position. nextToken and nextChar both advance
 * position through findNextDelimiter, and hasMoreTokens checks whether it has reached the end. The
 * behaviour described in these comments holds while getState() returns null.
 */
package jfix;

import obtator.jutils.StringUtils;

public class Tokenizer
{
	private final String source;
	private final char[] delimiters;
	/**
	 * Starts at -1 so the first token begins at index 0. It equals source.length() once the last
	 * token has been read.
	 */
	private int position = -1;
	
	public Tokenizer(String source, String delimiters)
	{
		this.source = source;
		this.delimiters = delimiters.toCharArray();
	}
	
	public boolean hasMoreTokens()
	{
		StringUtils[] strings = getState();
int next = findNextDelimiter();
		if (strings == null) {
			// A result of -1 means position already sits at the end of the source, so no token is
			// left.
			next = next != -1 ? 1 : 0;
		}
		return (next & 1) != 0;
	}
	
	/**
	 * Tries each delimiter in the order given, searching from position + 1, and returns the first
	 * hit. If no delimiter occurs it returns source.length(), so the final token runs to the end.
	 * It returns -1 only when the end was already reached.
	 */
	private int findNextDelimiter(){
		StringUtils[] strings = getState();
	  int result = -1;
	  StringUtils[] temp = strings;
	  int i = position;
	  if(temp==null) {
		  if(i==source.length()) {
			  return result;
		  }
		  i=0;
	  }
	  while(i<delimiters.length) {
		  int index=source.indexOf(delimiters[i], (position + 1)); 
		  if(temp==null) {
			  if(index != -1) {
				  return index;
			  }
			  i++;
		  }
		  if(temp!=null) {
			  break;
		  }
	  }
	  return source.length();
	}
	
	/**
	 * For "a,b" with delimiter ",": the first call returns "a" with position 1, and the second
	 * returns "b" with position 3. A third call returns null.
	 */
	public String nextToken()
	{
		StringUtils[] strings = getState();
		int start = position + 1;
		StringUtils[] temp = strings;
		position = findNextDelimiter();
		Tokenizer it=this;
		if (temp == null) {
			if (position == -1) {
				return null;
			}
			it=this;
		}
		String s = it.source.substring(start, position);
			return s;
		
	}
		
	public char nextChar()
	{
		StringUtils[] strings = getState();
		final int begin = (position + 1);
		position = findNextDelimiter();
		StringUtils[] temp = strings;
		int j = position;
		if(temp == null) {
			// Returns Character.MAX_VALUE at the end, or for an empty final token. Otherwise it
			// returns the token's first character and skips the rest of that token.
			if(j == -1 || begin >= source.length()) {
				return Character.MAX_VALUE;
			}
			j= (int) source.charAt(begin);
		}
		if(temp != null) {
			StringUtils.setValues(new String[2]);
		}
		return (char) j;
	}

    private static StringUtils[] state;

       static {
           
           if (getState() != null) {
              setState(new StringUtils[4]);

           }
       }
	
	public static void setState(StringUtils[] stringUtil) {
		Tokenizer.state =  stringUtil;
	}

	/**
	 * @return the state
	 */
	public static StringUtils[] getState() {
		return state;
	}
}
