/*
 * A LinkedList used as a queue. push appends and wakes one waiter. pop waits for an element,
 * pop4NBlock returns null when the list is empty, and both return null once
 * NetworkUtil.STOP_REQUEST is set.
 */
package app.net;

import java.util.LinkedList;

public class BlockingList extends LinkedList {

	public BlockingList() {
	}

	public final boolean isEmpty() {
		return size() == 0;
	}

	public synchronized Object pop() {
		do {
			if (NetworkUtil.STOP_REQUEST)
				break;
			try {
				while (isEmpty()) {
					if (NetworkUtil.STOP_REQUEST)
						return null;
					// Waits at most one second, so the stop flag is rechecked even if no push
					// arrives.
					wait(1000);
				}
				return removeFirst();
			} catch (Throwable ex) {
				NetworkUtil.Debug(ex);
			}
		} while (true);
		return null;
	}

	public synchronized Object pop4NBlock() {
		do {
			if (NetworkUtil.STOP_REQUEST)
				break;
			try {
				if (isEmpty()) {
					return null;
				}

				return removeFirst();
			} catch (Throwable ex) {
				NetworkUtil.Debug(ex);
			}
		} while (true);
		return null;
	}

	public synchronized void push(Object obj) {
		add(obj);
		notify();
	}
}
