/*
 * Lets a StringTokenizer feed for-each loops, streams, lists and arrays, all drawing from the same
 * tokenizer position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class TokenIterable extends StringTokenizer implements Iterable<String> {

	public TokenIterable(String str) {
		super(str);
	}

	public TokenIterable(String str, String delim) {
		super(str, delim);
	}

	public TokenIterable(String str, String delim, boolean returnDelims) {
		super(str, delim, returnDelims);
	}
	
	/**
	 * Each iterator reads the tokenizer's own cursor, so tokens taken by one iterator, toList or
	 * toStream are gone for the next; a second pass yields nothing.
	 */
	public Iterator<String> iterator() {
		return new Iterator<String>() {

			@Override
			public boolean hasNext() {
				return hasMoreElements();
			}

			@Override
			public String next() {
				// nextElement returns Object, and Objects.toString turns it into its string form;
				// on an exhausted tokenizer, nextElement throws NoSuchElementException.
				return Objects.toString(nextElement(), null);
			}
		};
	}
	
	public Stream<String> toStream() {
		return StreamSupport.stream(spliterator(), false);
	}

	public List<String> toList() {
		ArrayList<String> l = new ArrayList<String>();
		forEach(l::add);
		return l;
	}
	
	public String[] toArray() {
		return toList().toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}

}
