package max;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.overlay.ui.OverlayLayout;

import java.util.Collections;
import java.util.List;

/**
 * The favourites row of the call overlay: each favourite is an avatar with its name below.
 * Pressing an avatar hands it to the OverlayLayout, which drags it and calls the favourite when it
 * is dropped on the call area. A tap shows the slide-to-add help.
 */
public final class OverlayFavouritesAdapter extends RecyclerView.Adapter<OverlayFavouritesAdapter.ItemViewHolder> {
    public final TaggedLogger logger = new TaggedLogger(OverlayFavouritesAdapter.class);
    public final Context context;
    public final OverlayLayout dragListener;
    public final OverlayController controller;
    public List<FavouriteUiModel> favourites = Collections.emptyList();

    public OverlayFavouritesAdapter(Context context, OverlayLayout dragListener, OverlayController controller) {
        this.context = context;
        this.dragListener = dragListener;
        this.controller = controller;
    }

    /** One favourite: contentView holds the avatar and the label. */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout contentView;
        public final ImageView avatar;
        public final TextView label;
        public FavouriteUiModel favourite;

        public ItemViewHolder(LinearLayout contentView, ImageView avatar, TextView label) {
            super(contentView);
            this.contentView = contentView;
            this.avatar = avatar;
            this.label = label;
        }
    }

    /** A tap on a favourite: favourites are added to the call by sliding, so the help shows. */
    public static void onItemClick(OverlayFavouritesAdapter adapter, ItemViewHolder holder) {
        FavouriteUiModel favourite = holder.favourite;
        OverlayLog.LOG.logUser("Clicked favourite " + (favourite == null ? null : favourite.getName()));
        TextView help = adapter.controller.overlaySlideToAddHelpText;
        if (help != null && help.getVisibility() != View.VISIBLE) {
            adapter.controller.fadeInView(help, 250L, 0L, 1.0f, null);
        }
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int size = (int) context.getResources().getDimension(R.dimen.main_avatar_image_size);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(context);
        avatar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        avatar.setImageResource(R.drawable.small_contact_image_placeholder);
        TextView label = new TextView(context);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER);
        row.addView(avatar);
        row.addView(label);
        ItemViewHolder holder = new ItemViewHolder(row, avatar, label);
        row.setOnClickListener(new ClickDispatcher(0, this, holder));
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final FavouriteUiModel favourite = favourites.get(position);
        holder.favourite = favourite;
        holder.label.setText(favourite.getName());
        holder.contentView.setAlpha(1.0f);
        // A press starts tracking; the OverlayLayout turns it into a drag once the finger moves,
        // and a press that does not move stays a click.
        holder.avatar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    logger.info("Start tracking favourite " + favourite.getName());
                    dragListener.startDrag(holder.avatar, favourite.getDn(), event.getRawX(), event.getRawY());
                }
                return false;
            }
        });
    }
}
