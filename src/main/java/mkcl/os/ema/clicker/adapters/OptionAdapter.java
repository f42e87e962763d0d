/*
 * Lists answer options in a RecyclerView and tracks one selected row. Each bind labels the row
 * "Option n" and, depending on media type, shows the option's text, an image loaded from the CDN,
 * or audio or video placed in a WebView through Common. It then wires both the select icon and the
 * whole row to report the option to the listener. A tap stores that row's position and rebinds
 * every row, so only the selected row gets the highlight background.
 */
package mkcl.os.ema.clicker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.rest.models.response.OptionModel;
import mkcl.os.ema.clicker.ui.widgets.Common;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionItemHolder> {

    private ArrayList<OptionModel> options;
    private Context context;
    private OnOptionSelectedListener onOptionSelectedListener;
    /**
     * A value of -1 means no row is selected, since no bound position ever equals it.
     */
    private int selectedPosition=-1;

    public OptionAdapter(ArrayList<OptionModel> options) {
        this.options = options;
    }

    @NonNull
    @Override
    public OptionItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();

        return new OptionItemHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onBindViewHolder(@NonNull final OptionItemHolder holder, int index) {
        // The position is read from the holder and captured by the click handlers below. For
        // example, binding at 2 shows the option at index 2 labelled "Option 3".
        final int position = holder.getAdapterPosition();

        final OptionModel option = options.get(position);
        holder.tvOptionIndex.setText(String.format(Locale.getDefault(), "Option %d", (position + 1)));
        // Holders are recycled, so the image view is hidden first and only the IMAGE case makes it
        // visible again.
        holder.webViewImage.setVisibility(View.GONE);

        // The media type is matched in upper case, so "text" and "Text" both take this branch. The
        // type must be non-null.
        if (option.getOptionMediaType().toUpperCase().equals("TEXT")) {
            holder.tvOptionText.setVisibility(View.VISIBLE);
            holder.tvOptionText.setText(option.getOptionText());
            holder.webViewOption.setVisibility(View.GONE);

        } else {
            holder.tvOptionText.setVisibility(View.GONE);
            holder.webViewOption.setVisibility(View.VISIBLE);

            // A type other than IMAGE, AUDIO or VIDEO leaves the WebView visible with nothing
            // loaded into it here.
            switch (option.getOptionMediaType().toUpperCase()) {
                case "IMAGE":
                    holder.webViewOption.setVisibility(View.GONE);
                    holder.webViewImage.setVisibility(View.VISIBLE);
                    // The stored media path is appended to CDN_URL. thumbnail(0.5f) displays a
                    // half-size load while the full image arrives.
                    Glide.with(context).load(ProjectURLConfig.CDN_URL + option.getOptionMediaPath()).thumbnail(0.5f).into(holder.webViewImage);
                    // Tapping the image passes the same full URL to the listener for display and
                    // does nothing when no listener is set.
                    holder.webViewImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onOptionSelectedListener!=null){
                                onOptionSelectedListener.onShowImage(ProjectURLConfig.CDN_URL + option.getOptionMediaPath());
                            }
                        }
                    });
                    break;
                case "AUDIO":
                    Common.setMediaToWebView(holder.webViewOption, Common.TYPE_AUDIO, option.getOptionMediaPath());
                    break;
                case "VIDEO":
                    Common.setMediaToWebView(holder.webViewOption, Common.TYPE_VIDEO, option.getOptionMediaPath());

                    break;
            }
        }

        // Non-empty text is shown even for media options, so it acts as a caption alongside the
        // image, audio or video.
        if (!option.getOptionText().isEmpty()) {
            holder.tvOptionText.setVisibility(View.VISIBLE);
            holder.tvOptionText.setText(option.getOptionText());
        }

        holder.itemView.findViewById(R.id.ivImageSelectOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOptionSelectedListener != null) {
                    onOptionSelectedListener.onOptionSelected(option);

                    // The selection is recorded only when a listener is present.
                    // notifyDataSetChanged rebinds all rows, so the previously highlighted row
                    // returns to the plain color.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        holder.itemView.findViewById(R.id.llOptionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOptionSelectedListener != null) {
                    onOptionSelectedListener.onOptionSelected(option);

                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        // Each bind sets one of the two colors, so a recycled holder never keeps a stale
        // highlight.
        if (selectedPosition==position){
            holder.itemView.findViewById(R.id.llOptionLayout).setBackgroundColor(Color.parseColor("#2D73B4"));
        }else {
            holder.itemView.findViewById(R.id.llOptionLayout).setBackgroundColor(Color.parseColor("#253544"));

        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(OptionModel option);
        void onShowImage(String path);
    }

    class OptionItemHolder extends RecyclerView.ViewHolder {

        TextView tvOptionText;
        WebView webViewOption;
        TextView tvOptionIndex;
        ImageView webViewImage;
        View parent;

        OptionItemHolder(View parent) {
            super(parent);
            this.parent = parent;

            tvOptionText = parent.findViewById(R.id.tvOptionText);
            webViewOption = parent.findViewById(R.id.webViewOption);
            tvOptionIndex = parent.findViewById(R.id.tvOptionIndex);

            webViewImage = parent.findViewById(R.id.webViewImage);
        }
    }
}
