package nl.teltevex.topogps.dataimpexp.exporting;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * A folder walk as a flat list of push, item and pop tasks.
 */
public class FolderItemTaskList<T> {

    private final FList<FolderItemTask<T>> tasks = new FList<>();

    public void addTask(FolderItemTask<T> task) {
        tasks.add(task);
    }

    public FList<FolderItemTask<T>> getTasks() {
        return tasks;
    }

    /**
     * The items of all ADD_ITEM tasks, in task order.
     */
    public FList<T> getAllItems() {
        FList<T> items = new FList<>();
        for (FolderItemTask<T> task : tasks) {
            if (task.getType() == FolderItemTask.Type.ADD_ITEM) {
                items.addIfNotNull(task.getItem());
            }
        }
        return items;
    }

    /**
     * The name of the only top-level folder, or null when the top level holds items or more or
     * fewer than one folder.
     */
    public String getNameOfUniqueMainFolder() {
        String name = null;
        int mainFolders = 0;
        int depth = 0;
        for (FolderItemTask<T> task : tasks) {
            switch (task.getType()) {
                case PUSH_FOLDER:
                    if (depth == 0) {
                        mainFolders++;
                        name = task.getFolderName();
                    }
                    depth++;
                    break;
                case POP_FOLDER:
                    depth--;
                    break;
                case ADD_ITEM:
                    if (depth == 0) return null;
                    break;
            }
        }
        return mainFolders == 1 ? name : null;
    }
}
