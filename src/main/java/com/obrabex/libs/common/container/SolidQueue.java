package com.obrabex.libs.common.container;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;

/**
 * A first-in first-out queue of at most maxSize elements kept in a file under the app's files
 * folder. Enqueueing onto a full queue drops the oldest elements first. Elements must be
 * Serializable; each change is written at once.
 */
public class SolidQueue<T> {

    public interface SolidQueueCallback<T> {
        public void onAdd(T element);
        public void onRemove(T element);
    }

    private static final String DIR_NAME = "solid_queue";

    private File _file;
    private int _maxSize;
    private SolidQueueCallback<T> _callback;
    private LinkedList<T> _queue;

    public SolidQueue(Context context, String name, int maxSize, SolidQueueCallback<T> callback) {
        _file = new File(new File(context.getFilesDir(), DIR_NAME), name);
        _maxSize = maxSize;
        _callback = callback;
        // Same file format as DeadList. Its own folder keeps a queue and a list of the same name
        // apart.
        _queue = DeadList.load(_file);
    }

    public LinkedList<T> getQueue() {
        return _queue;
    }

    public int size() {
        return _queue.size();
    }

    public void enqueue(T element) {
        // With maxSize 3 and [a,b,c], enqueueing d drops a (onRemove) and gives [b,c,d]. A stored
        // queue longer than maxSize is cut down here. The isEmpty check ends the loop when maxSize
        // is 0 or less, and the element is still added.
        while (_queue.size() >= _maxSize && !_queue.isEmpty()) {
            removed(_queue.removeFirst());
        }
        _queue.addLast(element);
        if (_callback != null) {
            _callback.onAdd(element);
        }
        // One write after the drops and the add.
        DeadList.save(_file, _queue);
    }

    /**
     * Removes and returns the oldest element, or null when the queue is empty.
     */
    public T dequeue() {
        if (_queue.isEmpty()) {
            return null;
        }
        T element = _queue.removeFirst();
        removed(element);
        DeadList.save(_file, _queue);
        return element;
    }

    private void removed(T element) {
        if (_callback != null) {
            _callback.onRemove(element);
        }
    }
}
