/*
 * Binds a list of Orders to task rows in a RecyclerView, showing each order's name, category,
 * computed coin price and an icon loaded over http. Tapping a row stores that order in the static
 * TaskHeap.currentTask and opens TaskActivity with the host's coin count as an intent extra. The
 * chosen order therefore travels through that shared static field, not through the intent.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Orders;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.Prices;
import com.talmetec.follow.follower.for_.instagram.utils.TaskHeap;
import com.talmetec.follow.follower.for_.instagram.view.activity.appAdvert.TaskActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.appAdvert.TasksActivity;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.MyViewHolder> {
    /**
     * Typed as TasksActivity rather than a plain Context because the click handler calls
     * getCoinsCount on it.
     */
    private TasksActivity ctx;
    /**
     * Kept by reference, so changes the caller makes to this list show up after a notify call.
     */
    private ArrayList<Orders> tasks;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleTV;
        private final TextView descriptionTV;
        private final TextView priceTV;
        private final RoundedImageView iconIV;
        private final LinearLayout itemTaskLL;

        public MyViewHolder(View view) {
            super(view);
            titleTV = (TextView) view.findViewById(R.id.titleTV);
            descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
            priceTV = (TextView) view.findViewById(R.id.priceTV);
            iconIV = (RoundedImageView) view.findViewById(R.id.iconIV);
            itemTaskLL = (LinearLayout) view.findViewById(R.id.itemTaskLL);
        }
    }


    public TasksAdapter(TasksActivity ctx, ArrayList<Orders> tasks) {
        this.ctx = ctx;
        this.tasks = tasks;
    }

    @Override
    public TasksAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_task, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TasksAdapter.MyViewHolder holder, final int position) {
        holder.titleTV.setText(tasks.get(position).getName());
        holder.descriptionTV.setText(tasks.get(position).getCategory());
        holder.priceTV.setText("+" + calcPrice(tasks.get(position)));
        PicassoCrutch.loadRoundedImage(ctx, "http://" + tasks.get(position).getIcon(), holder.iconIV);
        holder.itemTaskLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, TaskActivity.class);
                // The static field is set before startActivity, so it already holds this row's
                // order when TaskActivity starts.
                TaskHeap.currentTask = tasks.get(position);
                intent.putExtra("COUNT_COINS", ctx.getCoinsCount());
                // EXCLUDE_FROM_RECENTS keeps the opened screen out of the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Starts from the minimal price and adds the review and good-review-top surcharges only for
     * the flags the order sets. With both flags the result is minimal + review + goodReviewTop;
     * with neither it is the minimal price alone.
     */
    private int calcPrice(Orders order) {
        int price = Prices.getMinimalPrice(ctx);
        if (order.getWith_review())
            price += Prices.getReviewPrice(ctx);
        if (order.getGood_review_top())
            price += Prices.getGoodReviewTopPrice(ctx);
        return price;
    }
}
