package com.renrivik.repositories;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class offers an easy local storage for anything going to json. It isn't an actual
 * database but simple file based storage
 * - json version tracking
 * - save to file
 * - update/replace with contents of file
 * - basic methods: add item, add items, replace, get items, contains and clear
 * - the class passed to the constructor is the item class; the store is read and written as json of it
 */

public class LocalStorage<T> {

    private static final String TAG = "LocalStorage";
    /**
     * Pairs a version string with a synchronized set of items. Compound operations lock the set
     * itself, which is the wrapper's own mutex.
     */
    private static class VersionedStore<ITEM_TYPE> {
        /**
         * clear() resets the version to this same initial value.
         */
        private String version = "";

        private final Set<ITEM_TYPE> items = Collections.synchronizedSet(new HashSet<ITEM_TYPE>());

        public String getVersion() {
            return version;
        }

        public void clear() {
            version = "";

            synchronized (items) {
                items.clear();
            }
        }

        public boolean add(ITEM_TYPE item) {
            return items.add(item);
        }

        public boolean addAll(Collection<ITEM_TYPE> newItems) {
            synchronized (items) {
                return items.addAll(newItems);
            }
        }

        public void remove(ITEM_TYPE item) {
            items.remove(item);
        }

        public int size() {
            return items.size();
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public boolean contains(ITEM_TYPE item) {
            synchronized (items) {
                return items.contains(item);
            }
        }

        public Set<ITEM_TYPE> getItems() {
            // Copying iterates the set, and a synchronized set must be locked by hand while it is
            // iterated. The unmodifiable copy lets callers read without changing the store.
            synchronized (items) {
                return Collections.unmodifiableSet(new HashSet<>(items));
            }
        }
    }

    private VersionedStore<T> store;
    private boolean isRestored = false;
    private final Gson gson = new Gson();

    protected File cacheDirectory;

    private final String fileName;
    private String userId;
    private final Type javaType;

    /**
     * classType is the item class, such as Foo.class; Gson reads and writes the store with Foo as
     * its item type.
     */
    public LocalStorage(File cacheDirectory, String fileName, Class<T> classType){
        this.cacheDirectory = cacheDirectory;
        this.fileName = fileName;
        this.javaType = classType;
    }

    /**
     * Created lazily because setUserId() and restore() set store to null. Every read goes through
     * here, so callers never see null.
     */
    private VersionedStore<T> getStore() {
        if (store == null) {
            store = new VersionedStore<>();
        }

        return store;
    }

    /**
     * Returns a copy of the stored items
     * @return an unmodifiable snapshot of the items
     */
    public Set<T> getItems(){
        synchronized (getStore()) {
            return getStore().getItems();
        }
    }

    /**
     * The file is deleted as well, so a later restore() cannot bring the cleared items back.
     */
    public void clearItems() {
        getStore().clear();

        File file = getItemStorageFile();

        if (file.exists()) {
            file.delete();
        }
    }

    public boolean addItem(T t) {
        return getStore().add(t);
    }

    public boolean addItems(Collection<T> t) {
        return getStore().addAll(t);
    }

    public boolean contains(T obj) {
        return getStore().contains(obj);
    }

    /**
     * clear() also resets the version, so replacing the items leaves the version empty until
     * setVersion() is called again.
     */
    public void replaceItems(Collection<T> t) {
        getStore().clear();
        getStore().addAll(t);
    }

    public void removeItem(T obj){
        getStore().remove(obj);
    }

    public int getEntryCount() {
        return getStore().size();
    }

    public String getVersion() {
        return getStore().getVersion();
    }

    public void setVersion(String ver) {
        getStore().setVersion(ver);
    }

    /**
     * userId must not be null, because equals() is called on it. Passing the same id does nothing.
     * A different id drops the in-memory store and reloads from the storage file.
     */
    public void setUserId(String userId) {
        if(!userId.equals(this.userId)) {
            this.userId = userId;
            this.store = null;
            this.isRestored = false;
            restore();
        }
    }

    /**
     * Used to restore the store from the drive, needed when UserId has changed etc
     */
    public void restore() {
        // Runs at most once until setUserId() resets isRestored. A missing file leaves the current
        // store untouched.
        if (!isRestored) {
            File f = getItemStorageFile();

            if (f.exists()) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new FileReader(f));

                    store = gson.fromJson(reader,
                            TypeToken.getParameterized(VersionedStore.class, javaType).getType());
                    // The finally block closes the reader again. A second close of a Closeable has
                    // no effect, and it covers the failure path.
                    reader.close();
                } catch (Exception e) {
                    Sawyer.e(TAG, e, "Could not read item store from file");

                    // Remove the unreadable file
                    f.delete();
                } finally {
                    closeStream(reader);
                }
            }

            // An empty restored store is dropped; the store may also be null here
            if (store != null && store.size() == 0) {
                store = null;
            }

            // Set even after a failed or skipped read, so a failure is not retried on the next
            // call.
            isRestored = true;
        }
    }

    /**
     * Used to persist the store into file where it can be later restored into memory
     */
    public void persist(){
        //If we have no items, don't try and write a file
        if(getStore().size() > 0) {
            // FileWriter truncates the existing file, so each persist replaces the whole file. An
            // empty store leaves any earlier file in place.
            File f = getItemStorageFile();
            JsonWriter writer = null;

            try {
                writer = new JsonWriter(new FileWriter(f));
                gson.toJson(store,
                        TypeToken.getParameterized(VersionedStore.class, javaType).getType(), writer);
                writer.close();
            }
            catch(Exception e) {
                Sawyer.e(TAG, e, "Could not write item store to file");
            }
            finally {
                closeStream(writer);
            }
        }
    }

    /**
     * Logs instead of throwing, so it can run in a finally block without hiding the original
     * exception.
     */
    private void closeStream(Closeable stream){
        try {
            if (stream != null) {
                stream.close();
            }
        }catch(Exception e){
            Sawyer.e(TAG, e, "Failed to close a LocalStorage stream");
        }
    }

    private File getItemStorageFile() {
        return new File(cacheDirectory, fileName);
    }
}
