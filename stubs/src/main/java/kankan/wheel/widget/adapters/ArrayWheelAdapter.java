package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for android-wheel (kankan.wheel.widget.adapters): the items of a WheelView, one view each. */
public class ArrayWheelAdapter<T> {
    protected Context context;
    protected LayoutInflater inflater;
    private final T[] items;
    private DataSetObserver observer;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return index >= 0 && index < items.length && items[index] != null ? items[index].toString() : null;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItemText(index));
        return view;
    }

    /**
     * Keeps only the latest observer and replaces any earlier one, unlike android-wheel, which
     * keeps a list and notifies every registered observer.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    protected void notifyDataChangedEvent() {
        if (observer != null) {
            observer.onChanged();
        }
    }
}
