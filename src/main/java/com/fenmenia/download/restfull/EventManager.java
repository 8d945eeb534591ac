/*
 * A process-wide registry that maps integer event ids to lists of listeners and calls each
 * listener in turn when an event is dispatched. getInstance creates the singleton lazily. close
 * empties the map, while free drops the reference, so the next getInstance starts with a new,
 * empty manager. Dispatch runs on the caller's thread.
 */
package com.fenmenia.download.restfull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventManager {
	
	public interface OnEventDispatchedListener {
		public void onEventDispatched(int eventId, Object data);
	}
	
	protected static EventManager instance = null;
	
	protected Map<Integer, ArrayList<OnEventDispatchedListener>> eventMap = new HashMap<Integer, ArrayList<OnEventDispatchedListener>>();  
	
	protected EventManager() {
	}
	
	public static EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}
	
	public static void free() {
		instance = null;
	}
	
	public void close() {
		eventMap.clear();
	}

	
	
	/**
	 * Registering the same listener twice adds it twice, so it is then called twice per dispatch.
	 */
	public void registerObserver(int eventId, OnEventDispatchedListener listener) {
		Integer integerEvent = eventId;
		ArrayList<OnEventDispatchedListener> listenerList = eventMap.get(integerEvent);
		if (listenerList == null) {
			listenerList = new ArrayList<OnEventDispatchedListener>();
			eventMap.put(eventId, listenerList);
		}
		listenerList.add(listener);
	}
	
	/**
	 * Removes one occurrence, and drops the id from the map once its list is empty, so dispatch
	 * finds no entry for it.
	 */
	public void unregisterObserver(int eventId, OnEventDispatchedListener listener) {
		Integer integerEvent = eventId;
		ArrayList<OnEventDispatchedListener> listenerList = eventMap.get(integerEvent);
		if (listenerList == null)
			return;
		
		listenerList.remove(listener);
		if (listenerList.size() == 0) {
			eventMap.remove(eventId);
		}
	}
	
	public void dispatchEvent(int eventId, Object data) {
		Integer integerEvent = eventId;
		ArrayList<OnEventDispatchedListener> listenerList = eventMap.get(integerEvent);
		if (listenerList == null)
			return;
		
		// Copies to an array first, so a listener can register or unregister during dispatch
		// without disturbing this loop.
		OnEventDispatchedListener[] listeners = listenerList.toArray(new OnEventDispatchedListener[0]);
		for (int i=0; i<listeners.length; i++) {
			listeners[i].onEventDispatched(eventId, data);
		}
	}
}
