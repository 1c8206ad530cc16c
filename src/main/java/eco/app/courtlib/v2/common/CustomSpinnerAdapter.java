/*
 * Spinner adapter over a list of strings that shows each entry in the common_spinner_item_layout
 * row. getView builds the closed spinner's view and looks up its text view on every call.
 * getDropDownView builds the list rows, caching the text view in a ListViewHolder tag and
 * restyling each row. Both index the same item list, so positions must stay within its size.
 */
package eco.app.courtlib.v2.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eco.app.courtlib.v2.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter{
    private Context context;
    private ArrayList<String> item;
    private int res;

    public CustomSpinnerAdapter(Context context, int resource, ArrayList<String> item) {
        super(context, resource, item);
        this.item = item;
        this.res = resource;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.common_spinner_item_layout,null);

            holder = new ListViewHolder();
            holder.item = (TextView) convertView.findViewById(R.id.spinnerItem);

            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder)convertView.getTag();
        }

        // Size and padding are reapplied on every bind, so even a recycled row ends up at 16sp
        // with 5dp, converted by AppUtility.dp2px, above and below.
        holder.item.setText(item.get(position));

        holder.item.setTextSize(16);
        holder.item.setPadding(0, AppUtility.dp2px(5, context), 0, AppUtility.dp2px(5, context));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Text is set on every call, because a recycled view still shows the text of an earlier
        // selection.
        if(view == null) {
            LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent without attaching gives the row the parent's layout params,
            // and the spinner attaches it itself.
            view = inf.inflate(R.layout.common_spinner_item_layout,parent,false);
        }
        ((TextView) view.findViewById(R.id.spinnerItem)).setText(item.get(position));
        return view;
    }

    public class ListViewHolder {
        TextView item;
    }
}
