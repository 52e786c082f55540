// Stand-in for the meeting SDK's helper library (us.zoom.androidlib), written from the project's
// callers, with only the members they use: a list adapter over menu items. Each item shows as one
// line of text (its toString()) in the platform's simple list row.
package us.zoom.androidlib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ZMMenuAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items = new ArrayList<>();

    /** The flag's meaning is not known from the callers (they pass false); it changes nothing here. */
    public ZMMenuAdapter(Context context, boolean flag) {
        this.context = context;
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** The layout of a text row. */
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        }
        onBindView(convertView, getItem(position));
        return convertView;
    }

    public void onBindView(View view, T item) {
        TextView text = view.findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(String.valueOf(item));
        }
    }
}
