/*
 * Sort key for deserializers, ordered first by the deserializer's HandlerKey type and then by an
 * integer order counter. Entries sharing a type are therefore ranked by the counter they were
 * created with.
 */
package io.graphml.input;

import app.config.ArraySorter;

final class SortKey implements Comparable {
  private final Deserializer key;
  private final String tagName;
  private final int counter;
  private final Dispatcher dispatcher;

	public Deserializer getKey() {
		return key;
	}

	public String getName() {
		return tagName;
	}

	public int getOrder() {
		return counter;
	}

	public SortKey(Dispatcher disp, Deserializer deserializer, String name, int order) {
		dispatcher = disp;
  	key = deserializer;
  	counter = order;
  	tagName = name;
	}

	public int compareTo(Object other) {
	  
	  // Types are compared by identity, so only the very same HandlerKey instance falls through to
	  // the counter tiebreak.
	  if( key.getType() == ((SortKey)other).key.getType()){
	    //same type: order by the counter
	    return ArraySorter.compare(counter, ((SortKey)other).getOrder());
	  }else{
	    return key.getType().compareTo(((SortKey)other).key.getType());
	  }
	}
  
}
