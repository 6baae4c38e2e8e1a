// Stands in for the design library's NavigationView: header views over the items of the menu named by app:menu; a tap on an item calls the listener.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;

public class NavigationView extends ScrollView {
    private final LinearLayout headers;
    private final LinearLayout items;
    private final Menu menu;
    private ColorStateList itemIconTint;
    private OnNavigationItemSelectedListener listener;
    private final Runnable showItems = new Runnable() {
        @Override
        public void run() {
            showItems();
        }
    };

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headers = new LinearLayout(context);
        headers.setOrientation(LinearLayout.VERTICAL);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        column.addView(headers);
        column.addView(items);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menu = new PopupMenu(context, this).getMenu();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int menuRes = a.getResourceId(R.styleable.NavigationView_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        showItems();
    }

    // The caller may change the items it gets (visible, title); they are shown again once it is done.
    public Menu getMenu() {
        removeCallbacks(showItems);
        post(showItems);
        return menu;
    }

    public View inflateHeaderView(int res) {
        View header = LayoutInflater.from(getContext()).inflate(res, headers, false);
        headers.addView(header);
        return header;
    }

    public void setItemIconTintList(ColorStateList tint) {
        itemIconTint = tint;
        showItems();
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showItems() {
        items.removeAllViews();
        addItems(menu);
    }

    private void addItems(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            items.addView(itemView(item));
            if (item.hasSubMenu()) {
                addItems(item.getSubMenu());
            }
        }
    }

    private View itemView(final MenuItem item) {
        float density = getResources().getDisplayMetrics().density;
        // Only title and icon are shown here; the design library's NavigationView also marks the
        // checked item.
        TextView view = new TextView(getContext());
        view.setText(item.getTitle());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        view.setCompoundDrawablePadding((int) (32 * density));
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setTintList(itemIconTint);
            int size = (int) (24 * density);
            icon.setBounds(0, 0, size, size);
            view.setCompoundDrawables(icon, null, null, null);
        }
        if (item.hasSubMenu()) {
            view.setEnabled(false);
            return view;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The result is ignored here; the design library's NavigationView shows the
                    // item as selected when the listener returns true.
                    listener.onNavigationItemSelected(item);
                }
            }
        });
        return view;
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
