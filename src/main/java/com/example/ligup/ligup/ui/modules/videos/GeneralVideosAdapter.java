/*
 * Binds a list of video entries to a RecyclerView. Each non-null entry shows a title above a
 * WebView with an embedded player, and each null entry is a load-more row. getItemViewType maps
 * null to type 1 and everything else to 0, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. A player row's WebChromeClient moves the player's fullscreen view
 * onto the activity's decor view and restores the saved system UI flags and orientation when it is
 * hidden. That saved state lives in adapter fields shared by all rows, so setContext must supply
 * an Activity before fullscreen is used, and setOnClickItemListener must be called before a
 * load-more row is bound.
 */
package com.example.ligup.ligup.ui.modules.videos;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.VideosEntry;

import java.util.List;

public class GeneralVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing entries, where a null element stands for the load-more row; setVideosMemories
     * replaces the list without notifying the adapter, so callers must trigger the refresh
     * themselves.
     */
    private List<VideosEntry> videosMemories;
    public int resource;
    private OnClickItemListener listener;
    private Context context;
    /**
     * Fullscreen player view currently attached to the decor view, or null when none is shown;
     * together with the callback, saved UI flags and orientation below, it is shared by every row,
     * so only one player can be fullscreen at a time.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    protected FrameLayout mFullscreenContainer;
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;
    public void setVideosMemories(List<VideosEntry> videosMemories) {
        this.videosMemories = videosMemories;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    public GeneralVideosAdapter(List<VideosEntry> videosMemories) {
        this.videosMemories = videosMemories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Type 0 comes from getItemViewType for a non-null entry; any other type gets the
        // load-more layout and holder.
        if (viewType == 0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_list, parent, false);
            holder = new GeneralVideosViewHolder(view);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // When context or the display is unavailable, heightPixels stays 0, so the 40 percent row
        // height computed below also becomes 0.
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) != null) {
            if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            }
        }
        // A null entry selects the load-more branch, matching the holder type chosen by
        // getItemViewType for the same position.
        VideosEntry videosEntry = videosMemories.get(position);
        // Stays empty for any type other than the three handled, so the WebView then loads an
        // empty page.
        String videoUrl = "";
        if(videosEntry != null) {
            ((GeneralVideosViewHolder) holder).title.setText(videosEntry.getName());
            if (videosEntry.getType().equals("youtube")) {
                ViewGroup.LayoutParams params = ((GeneralVideosViewHolder) holder).principalLinearLayout.getLayoutParams();
                // The row takes 40 percent of the screen height; for example, a 1920 px tall
                // display gives (int)(1920 * .40) = 768 px.
                params.height = (int)(metrics.heightPixels * .40);
                videoUrl="<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/"+htmlAttribute(videosEntry.getVideo_id())+ "\" frameborder=\"0\" allowfullscreen></iframe>";
            }else if (videosEntry.getType().equals("vimeo")){
                ViewGroup.LayoutParams params = ((GeneralVideosViewHolder) holder).principalLinearLayout.getLayoutParams();
                params.height = (int)(metrics.heightPixels * .40);
                videoUrl = "<iframe src=\"https://player.vimeo.com/video/"+htmlAttribute(videosEntry.getVideo_id())+"\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen></iframe>";
            }else if (videosEntry.getType().equals("facebook")) {
                ViewGroup.LayoutParams params = ((GeneralVideosViewHolder) holder).principalLinearLayout.getLayoutParams();
                // Facebook rows are sized by their content instead of by a fixed share of the
                // screen.
                params.height = WebView.LayoutParams.WRAP_CONTENT;
                // The SDK script renders the fb-video div; the video URL is HTML-encoded so it
                // cannot break out of the quoted data-href attribute.
                videoUrl="<div id=\"fb-root\"></div>\n" +
                        " <script async defer src=\"https://connect.facebook.net/en_US/sdk.js#xfbml=1&version=v3.2\"></script>\n" +
                        "  <!-- Your embedded video player code -->\n" +
                        "  <div class=\"fb-video\" data-href=" + '"' + htmlAttribute(videosEntry.getUrl()) + '"' +  " data-width=" + '"' + "100%" + '"' + " data-height=" + '"' + "100%" + '"' + " data-show-text=" + '"' + "false" + '"' +">\n" +
                        "  </div>";
            }

            ((GeneralVideosViewHolder) holder).videoWebView.loadData(videoUrl, "text/html", "utf-8");
            ((GeneralVideosViewHolder) holder).videoWebView.setWebChromeClient(new WebChromeClient() {
                // Row height captured on show so that onHideCustomView can put it back.
                int height;

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // A show request while a view is already fullscreen hides the current one and
                    // ignores the new request.
                    if (mCustomView != null) {
                        onHideCustomView();
                        return;
                    }
                    mCustomView = view;
                    height = ((GeneralVideosViewHolder)holder).principalLinearLayout.getHeight();
                    // The original flags and orientation are saved before being changed so that
                    // hide can restore them; context must be an Activity or these casts fail.
                    mOriginalSystemUiVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
                    mOriginalOrientation = ((Activity) context).getRequestedOrientation();
                    mCustomViewCallback = callback;
                    ((FrameLayout) ((Activity) context).getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(3846);
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                @Override
                public void onHideCustomView() {
                    ((FrameLayout) ((Activity) context).getWindow().getDecorView()).removeView(mCustomView);
                    // Cleared so that the next show request is accepted.
                    mCustomView = null;
                    ((GeneralVideosViewHolder)holder).principalLinearLayout.getLayoutParams().height = height;
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                    ((Activity) context).setRequestedOrientation(mOriginalOrientation);
                    // Tells the WebView the custom view has gone, then drops the callback so it is
                    // not reused.
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomViewCallback = null;
                }
            });
        }else{
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((LoadMoreViewHolder) holder).loadMoreButton.setVisibility(View.GONE);
            // loadMoreData is posted rather than called directly, so it runs on a later turn of
            // the UI thread instead of inside the bind call, while the progress bar is showing.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadMoreData();
                }
            });
        }
    }

    /**
     * Escapes a value for use inside an HTML attribute; null becomes the literal text "null", so a
     * missing YouTube id yields an embed path ending in "/embed/null".
     */
    private static String htmlAttribute(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    @Override
    public int getItemCount() {
        return videosMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The adapter calls loadMoreData when a load-more row is bound.
     */
    public interface OnClickItemListener {
        void click(int position);
        void loadMoreData();
    }
    @Override
    public int getItemViewType(int position) {
        if (videosMemories.get(position) == null)
            return 1;
        return 0;
    }
    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            this.loadMoreButton = itemView.findViewById(R.id.loadMoreTextView);
            this.progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    static class GeneralVideosViewHolder extends RecyclerView.ViewHolder {
        final WebView videoWebView;
        final TextView title;
        final LinearLayout principalLinearLayout;
        GeneralVideosViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.videoWebView= itemView.findViewById(R.id.videoWebView);
            this.principalLinearLayout= itemView.findViewById(R.id.cell);
            // JavaScript is required for the embedded players and the SDK script; the plain client
            // set here is replaced by the fullscreen-aware one on each bind.
            this.videoWebView.getSettings().setJavaScriptEnabled(true);
            videoWebView.setWebChromeClient(new WebChromeClient());
        }
    }
}
