/*
 * Immutable value built only through the three static factories, each fixing the type and leaving
 * null the fields that type does not use: a push carries only a folder name, an item task only the
 * item, a pop neither.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

/**
 * One step of a folder walk: enter a folder, leave it, or an item in the current folder.
 */
public class FolderItemTask<T> {

    public enum Type {
        PUSH_FOLDER,
        POP_FOLDER,
        ADD_ITEM
    }

    private final Type type;
    private final String folderName;
    private final T item;

    private FolderItemTask(Type type, String folderName, T item) {
        this.type = type;
        this.folderName = folderName;
        this.item = item;
    }

    public static <T> FolderItemTask<T> pushFolder(String folderName) {
        return new FolderItemTask<>(Type.PUSH_FOLDER, folderName, null);
    }

    public static <T> FolderItemTask<T> popFolder() {
        return new FolderItemTask<>(Type.POP_FOLDER, null, null);
    }

    public static <T> FolderItemTask<T> item(T item) {
        return new FolderItemTask<>(Type.ADD_ITEM, null, item);
    }

    public Type getType() {
        return type;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Null for push and pop tasks, so FolderItemTaskList.getAllItems reads it only for ADD_ITEM
     * tasks.
     */
    public T getItem() {
        return item;
    }
}
