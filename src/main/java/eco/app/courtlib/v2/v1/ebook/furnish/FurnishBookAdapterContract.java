/*
 * Splits the adapter's duties for the presenter: Model only changes and counts the book list, and
 * View only triggers the RecyclerView redraws.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

import java.util.ArrayList;

public interface FurnishBookAdapterContract {

    public interface View
    {
        void notifyAdapter();
        void notifyItemInsert(int position);
        void notifyItemRemove(int position);
    }

    public interface Model
    {
        void addItems(ArrayList<FurnishBook> items);
        void removeItems(int position);

        void clearItem();

        int getItemCount();
    }
}
