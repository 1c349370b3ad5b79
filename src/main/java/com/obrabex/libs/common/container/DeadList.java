package com.obrabex.libs.common.container;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A list of at most maxSize elements kept in a file under the app's files folder, so it outlives
 * the process. Elements must be Serializable. Each change made through its methods is written at
 * once; after changing getList() directly, call solidify(). Elements beyond maxSize are not added.
 */
public class DeadList<T> {

    /**
     * onAdd runs for each element accepted, onRemove for each removed through remove or clear.
     * Neither runs for load or destroy.
     */
    public interface DeadListCallback<T> {
        public void onAdd(T element);
        public void onRemove(T element);
    }

    private static final String TAG = "DeadList";
    private static final String DIR_NAME = "dead_list";

    private File _file;
    private int _maxSize;
    private DeadListCallback<T> _callback;
    private LinkedList<T> _list;

    public DeadList(Context context, String name, int maxSize, DeadListCallback<T> callback) {
        _file = new File(new File(context.getFilesDir(), DIR_NAME), name);
        _maxSize = maxSize;
        _callback = callback;
        // A missing or unreadable file yields an empty list. A stored list longer than maxSize is
        // kept as it is, and append then refuses new elements.
        _list = load(_file);
    }

    public LinkedList<T> getList() {
        return _list;
    }

    public int size() {
        return _list.size();
    }

    public void add(T element) {
        if (append(element)) {
            solidify();
        }
    }

    public void addAll(List<T> elements) {
        boolean changed = false;
        for (T element : elements) {
            // Every element is tried, so once the list is full the rest are dropped, each with a
            // warning. The file is written once at the end.
            changed |= append(element);
        }
        if (changed) {
            solidify();
        }
    }

    public void remove(T element) {
        if (_list.remove(element)) {
            removed(element);
            solidify();
        }
    }

    public void remove(int index) {
        if (index >= 0 && index < _list.size()) {
            removed(_list.remove(index));
            solidify();
        }
    }

    public void clear() {
        while (!_list.isEmpty()) {
            removed(_list.removeFirst());
        }
        // Writes the file even when the list was already empty.
        solidify();
    }

    /**
     * Writes the list to its file.
     */
    public void solidify() {
        save(_file, _list);
    }

    /**
     * Empties the list and deletes its file.
     */
    public void destroy() {
        _list.clear();
        // No onRemove calls here, unlike clear.
        _file.delete();
    }

    private boolean append(T element) {
        // With maxSize 0 or less, nothing is ever added.
        if (_list.size() >= _maxSize) {
            SwitchLogger.w(TAG, "full at " + _maxSize + ", element not added to " + _file.getName());
            return false;
        }
        _list.add(element);
        if (_callback != null) {
            _callback.onAdd(element);
        }
        return true;
    }

    private void removed(T element) {
        if (_callback != null) {
            _callback.onRemove(element);
        }
    }

    /**
     * The list stored in file, or an empty one when there is none or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    static <E> LinkedList<E> load(File file) {
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    // A stored object that is not a LinkedList fails the cast and is caught below.
                    // The element type is not checked until elements are used.
                    return (LinkedList<E>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                SwitchLogger.e(TAG, "cannot read " + file + ": " + e);
            }
        }
        return new LinkedList<E>();
    }

    static void save(File file, LinkedList<?> list) {
        try {
            // The folder may not exist on first save. Save errors are only logged; the list in
            // memory keeps the change.
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(list);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            SwitchLogger.e(TAG, "cannot write " + file + ": " + e);
        }
    }
}
