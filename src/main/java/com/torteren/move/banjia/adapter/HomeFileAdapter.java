/*
 * Binds file manager rows and routes taps. Outside check mode a tap goes to the listener's
 * onItemClick; in check mode it toggles the row's box and records the model in the checked list.
 * The menu icon and a long press both call onItemMenu. setCheckMode clears the checks on every
 * switch, and getCheckedModels drops any checked model no longer in the data before returning a
 * copy.
 */
package com.torteren.move.banjia.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.move.banjia.R;
import com.torteren.move.banjia.entity.HomeFileModel;

import java.util.ArrayList;
import java.util.List;

/** The file manager's rows; in check mode a tap checks a row instead of opening it. */
public class HomeFileAdapter extends BaseQuickAdapter<HomeFileModel, BaseViewHolder> {

    /**
     * Must be set through setOnItemListener before rows are tapped, since the click handlers call
     * it with no null check.
     */
    public interface OnItemListener {
        void onItemClick(HomeFileModel model, int position);

        void onItemMenu(HomeFileModel model, int position);
    }

    /**
     * Matched by identity, since HomeFileModel does not override equals; a rebuilt model for the
     * same file counts as unchecked.
     */
    private final List<HomeFileModel> checked = new ArrayList<>();
    private OnItemListener onItemListener;
    private boolean checkMode;

    public HomeFileAdapter(List<HomeFileModel> list) {
        super(R.layout.item_home_file, list);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /** Shows or hides the check boxes; leaving check mode clears the checks. */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        // Checks are cleared on entering check mode as well as on leaving it.
        checked.clear();
        notifyDataSetChanged();
    }

    public List<HomeFileModel> getCheckedModels() {
        // Prunes models that were removed from the list after they were checked.
        checked.retainAll(getData());
        return new ArrayList<>(checked);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeFileModel item) {
        holder.setImageResource(R.id.iv_icon, item.getIcon());
        holder.setText(R.id.tv_name, item.getFileName());
        holder.setText(R.id.tv_time, item.getTime());
        // Only folders (flag 0) show an item count; other rows show an empty count.
        holder.setText(R.id.tv_count, item.getFlag() == 0 ? item.getCount() : "");
        CheckBox check = holder.getView(R.id.cb_check);
        check.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        // Restores the box from the checked list, because a recycled view still carries the state
        // of the row it showed before.
        check.setChecked(checked.contains(item));
        holder.itemView.setOnClickListener(v -> {
            if (checkMode) {
                // Toggles the box first, then mirrors its new state into the checked list.
                check.setChecked(!check.isChecked());
                if (check.isChecked()) {
                    checked.add(item);
                } else {
                    checked.remove(item);
                }
            } else {
                // The position is read at click time, so it is current even after rows above have
                // moved.
                onItemListener.onItemClick(item, holder.getBindingAdapterPosition());
            }
        });
        View.OnClickListener menu = v -> onItemListener.onItemMenu(item, holder.getBindingAdapterPosition());
        holder.getView(R.id.iv_menu).setOnClickListener(menu);
        // Returning true consumes the long press, so a plain click is not delivered as well.
        holder.itemView.setOnLongClickListener(v -> {
            menu.onClick(v);
            return true;
        });
    }
}
