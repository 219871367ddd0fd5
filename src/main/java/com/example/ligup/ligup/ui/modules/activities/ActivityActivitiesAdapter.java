/*
 * Binds a list of activity entries to RecyclerView cells. Each non-null entry becomes an activity
 * card, and each null entry becomes a footer that asks for the next page. A card shows the lowest
 * ticket price, an inscription status worked out from the limit and the registration count, the
 * place, the first responsible person, the schedule and a banner loaded with Picasso. Tapping the
 * heart toggles the favorite flag at once and then syncs it with the server through Retrofit. The
 * follow id, and any follow or unfollow that failed or was made offline, are stored in the
 * "ligup.preferences" SharedPreferences and read again on every bind to restore the heart. The
 * context must be set before an activity card is bound, and the listener before any tap or footer
 * bind.
 */
package com.example.ligup.ligup.ui.modules.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.FollowHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTicketEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTimeEntry;
import com.example.ligup.ligup.models.entities.objects.SimpleResponseOneMessageMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * The holder type is the plain RecyclerView.ViewHolder so that one adapter can return both holder
 * kinds; the bind step casts to the right kind depending on whether the entry at that position is
 * null.
 */
public class ActivityActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for SharedPreferences, colors, the window manager and Picasso. Bind dereferences it
     * without a null check when it sets the inscription color, so it has to be set through
     * setContext first.
     */
    private Context context;
    /**
     * Receives item taps and load-more requests. It is read when a tap happens or when a footer's
     * posted runnable runs, not when it is set.
     */
    private OnClickItemListener listener;
    /**
     * A null element marks the load-more footer row. The list itself must be non-null, because
     * getItemCount and getItemViewType read it directly.
     */
    private List<ActivityEntry> activityListMemories;
    /**
     * When true, a logged-in user sees the real capacity status of "close" activities instead of
     * the private label.
     */
    private boolean myActivities = false;

    /**
     * This field is shared by every cell. Each follow tap overwrites it, so it always holds the
     * body of the most recent tap.
     */
    private String jsonToSend = "";

    /**
     * Both date fields are overwritten on every bind, so they hold the values of whichever
     * activity card was bound last. A missing or unparseable value leaves null.
     */
    private Date endDate;
    private Date beginDate;

    public int resource;

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    ActivityActivitiesAdapter(List<ActivityEntry> activityListMemories, Boolean myActivities) {
        this.activityListMemories = activityListMemories;
        this.myActivities = myActivities;
    }

    /**
     * Only the reference is replaced. The caller must still notify the adapter so that
     * RecyclerView re-reads the count and the rows.
     */
    public void setActivityListMemories(List<ActivityEntry> activityListMemories) {
        this.activityListMemories = activityListMemories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_cell_container, parent, false);
            ActivityViewHolder holder = new ActivityViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_load_more_list, parent, false);
            LoadMoreViewHolder holder = new LoadMoreViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // If the context or its window manager is unavailable, the metrics keep their default
        // values and nothing is filled in.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        }
        // A null entry here means this is the load-more footer, which is handled in the final else
        // branch.
        final ActivityEntry activityEntry = activityListMemories.get(position);

        // The cast below is valid only because getItemViewType gave non-null entries type 0, so
        // they got an ActivityViewHolder.
        if (activityEntry != null) {

            ActivityViewHolder holderActivity = (ActivityViewHolder) holder;

            ViewGroup.LayoutParams params = holderActivity.principalLinearLayout.getLayoutParams();
            // Each card is half the screen height. For example, 1920 px of display height gives a
            // card 960 px tall.
            params.height = (int) ((double) displayMetrics.heightPixels * 0.50);

            // 99999999 marks that no ticket price was found
            int priceMin = 99999999;

            // Each price must be an integer string, or Integer.valueOf throws
            // NumberFormatException. For example, tickets priced 5000, 0 and 3000 leave priceMin
            // at 0.
            if(activityEntry.getTickets() != null) {
                for(ActivityTicketEntry ticketEntry : activityEntry.getTickets()) {
                    int price = Integer.valueOf(ticketEntry.getPrice());
                    if(priceMin > price) {
                        priceMin = price;
                    }
                }
            }

            // The sentinel also survives an empty ticket list, so in that case the price box is
            // hidden just as when the list is null. getTickets() is non-null whenever this branch
            // is taken.
            if(priceMin != 99999999) {
                // With exactly one ticket the label reads as a flat price or as free. With several
                // tickets it reads as "from" the lowest. For example, 5000, 0 and 3000 give
                // "Desde:" with "Costo $0".
                if(activityEntry.getTickets().size() == 1) {
                    if(priceMin == 0) {
                        holderActivity.priceLinearLayout.setVisibility(View.VISIBLE);
                        holderActivity.priceTextView.setText("Gratuita");
                        holderActivity.priceTitleTextView.setText("Participación");
                    } else {
                        holderActivity.priceLinearLayout.setVisibility(View.VISIBLE);
                        holderActivity.priceTitleTextView.setText("Precio:");
                        // NumberFormat picks the currency from the CL country part of the locale,
                        // so the amount is formatted as Chilean pesos with that locale's grouping.
                        // The third argument is only the variant.
                        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("es", "CL", "CLP"));
                        holderActivity.priceTextView.setText(formatter.format(priceMin));
                    }
                } else {
                    holderActivity.priceLinearLayout.setVisibility(View.VISIBLE);
                    holderActivity.priceTitleTextView.setText("Desde:");

                    NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("es", "CL", "CLP"));
                    if(priceMin != 0) {
                        holderActivity.priceTextView.setText(formatter.format(priceMin));
                    } else {
                        holderActivity.priceTextView.setText("Costo $0");
                    }
                }
            } else {
                holderActivity.priceLinearLayout.setVisibility(View.GONE);
            }

            // getTickets() must be non-null on this path, because size() is called on it directly.
            // Limit and registration count must be integer strings, or parseInt throws.
            if(activityEntry.getInscription() != null && activityEntry.getInscription().equals("open")) {
                if(activityEntry.getTickets().size() > 0) {
                    // "Last spots" means registrations have reached 90% of the limit but not the
                    // limit itself. For limit 20: 18 registrations gives 18 >= 18 and 20 > 18, so
                    // "last spots"; 20 falls to the sold-out branch; 10 falls to "available".
                    if(activityEntry.getLimit() != null && activityEntry.getRegistrations_count() != null && (Double.parseDouble(String.valueOf(Integer.parseInt(activityEntry.getLimit()))) * 0.90) <= Double.parseDouble(String.valueOf(Integer.parseInt(activityEntry.getRegistrations_count()))) && Integer.parseInt(activityEntry.getLimit()) > Integer.parseInt(activityEntry.getRegistrations_count())) {
                        holderActivity.inscriptionsTextView.setText("Inscripciones abiertas, Ultimos cupos!");
                        holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.mainColor));

                    } else if(activityEntry.getLimit() != null && (activityEntry.getRegistrations_count() == null || Integer.parseInt(activityEntry.getLimit()) <= Integer.parseInt(activityEntry.getRegistrations_count()))) {
                        holderActivity.inscriptionsTextView.setText("Inscripciones agotadas!");
                        holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.darker_gray));
                    } else {
                        holderActivity.inscriptionsTextView.setText("Inscripciones disponibles!");
                        holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.mainColor));
                    }
                } else {
                    holderActivity.inscriptionsTextView.setText("Inscripciones agotadas!");
                    holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.darker_gray));
                }
            } else if(activityEntry.getInscription() != null && activityEntry.getInscription().equals("close")) {
                // The capacity logic above is repeated only for a logged-in user viewing their own
                // activities. Everyone else sees the private label.
                if(Util.userLogin != null && myActivities) {
                    if(activityEntry.getTickets().size() > 0) {
                        if (activityEntry.getLimit() != null && activityEntry.getRegistrations_count() != null && (Double.parseDouble(String.valueOf(Integer.parseInt(activityEntry.getLimit()))) * 0.90) <= Double.parseDouble(String.valueOf(Integer.parseInt(activityEntry.getRegistrations_count()))) && Integer.parseInt(activityEntry.getLimit()) > Integer.parseInt(activityEntry.getRegistrations_count())) {
                            holderActivity.inscriptionsTextView.setText("Inscripciones abiertas, Ultimos cupos!");
                            holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.mainColor));

                        } else if (activityEntry.getLimit() != null && (activityEntry.getRegistrations_count() == null || Integer.parseInt(activityEntry.getLimit()) <= Integer.parseInt(activityEntry.getRegistrations_count()))) {
                            holderActivity.inscriptionsTextView.setText("Inscripciones agotadas!");
                            holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.darker_gray));
                        } else {
                            holderActivity.inscriptionsTextView.setText("Inscripciones disponibles!");
                            holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.mainColor));
                        }
                    } else {
                        holderActivity.inscriptionsTextView.setText("Inscripciones agotadas!");
                        holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.darker_gray));
                    }
                } else {
                    holderActivity.inscriptionsTextView.setText("Inscripciones privadas!");
                    holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.darker_gray));
                }
            } else {
                // Any inscription value other than "open" or "close", including null, is shown as
                // free entry.
                holderActivity.inscriptionsTextView.setText("Entrada liberada!");
                holderActivity.inscriptionsTextView.setTextColor(context.getResources().getColor(R.color.mainColor));
            }

            // This reads the same "favorite:<id>" key as the block below. The value is used here
            // only if it parses as JSON with a "favorite" field; any other value just logs the
            // JSONException.
            String activityFavoriteSaved = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("favorite:" + activityEntry.getId(), null);

            if(activityFavoriteSaved != null) {
                try {
                    JSONObject jsonObject = new JSONObject(activityFavoriteSaved);
                    String favorite = jsonObject.getString("favorite");
                    activityEntry.setFavorite(favorite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The flag is rebuilt from three per-activity keys in a fixed order, so the last one
            // present wins. A stored follow id gives true, a pending unfollow gives false, and a
            // pending follow gives true again. A pending follow therefore outweighs a pending
            // unfollow.
            SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String favoriteSaved = preferences.getString("favorite:" + activityEntry.getId(), null);

            if(favoriteSaved != null) {
                // The stored value is the follow id returned by the server. The unfollow path
                // below needs it to call destroyFollower.
                activityEntry.setFavoriteId(favoriteSaved);
                activityEntry.setFavorite("true");
            }

            String favoriteDeselectNotSavedSaved = preferences.getString("favoriteDeselectNotSaved:" + activityEntry.getId(), null);

            if(favoriteDeselectNotSavedSaved != null) {
                activityEntry.setFavorite("false");
            }

            String favoriteSavedNotSaved = preferences.getString("favoriteNotSaved:" + activityEntry.getId(), null);

            if(favoriteSavedNotSaved != null) {
                activityEntry.setFavorite("true");
            }

            // A null flag is shown as not favorite, the same as "false".
            if (activityEntry.getFavorite() != null) {
                if (activityEntry.getFavorite().equals("true")) {
                    holderActivity.favImageView.setImageResource(R.drawable.favorito_icon2);
                } else {
                    holderActivity.favImageView.setImageResource(R.drawable.favorito_icon1);
                }
            } else {
                holderActivity.favImageView.setImageResource(R.drawable.favorito_icon1);
            }

            // The listener captures this bind's entry and holder. Recycled views get a fresh
            // listener on each bind, so a tap always acts on the activity currently shown.
            holderActivity.favImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is toggled and the icon updated before any network call, so the
                    // heart changes at once whatever the server later answers. A null flag becomes
                    // "true".
                    if (activityEntry.getFavorite() != null) {
                        if (activityEntry.getFavorite().equals("true")) {
                            activityEntry.setFavorite("false");
                            ((ActivityViewHolder) holder).favImageView.setImageResource(R.drawable.favorito_icon1);
                        } else {
                            activityEntry.setFavorite("true");
                            ((ActivityViewHolder) holder).favImageView.setImageResource(R.drawable.favorito_icon2);
                        }
                    } else {
                        activityEntry.setFavorite("true");
                        ((ActivityViewHolder) holder).favImageView.setImageResource(R.drawable.favorito_icon2);
                    }

                    if(activityEntry.getFavorite().equals("true")) {
                        // Copied to a local because the failure callback writes this same body under
                        // the pending-follow key.
                        jsonToSend = "{\"entity_type\": \"Activity\",\"entity_id\":\"" + activityEntry.getId() + "\",\"customer_id\":\"" + Constants.customer_id + "\",\"device_id\":\"" + Util.deviceToken + "\"}";
                        final String followBody = jsonToSend;

                        // A new RestAdapter and service proxy are built on every tap; nothing is
                        // cached between taps.
                        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();

                        final ConnectionService conexion = adapter.create(ConnectionService.class);

                        // Without a context or network, the request is skipped and the follow is
                        // queued in preferences by the else branch below.
                        if(context != null && Util.isNetworkConnected(context)) {
                            conexion.setFollower("application/json", new TypedString(jsonToSend), new Callback<FollowHeader>() {
                                @Override
                                public void success(FollowHeader followHeader, Response response) {
                                    // The follow id is stored under the entity id returned by the
                                    // server. On the next bind the entry is shown as a favorite
                                    // and carries this id.
                                    if (context != null && followHeader != null && followHeader.getData() != null && followHeader.getData().getEntity_id() != null) {
                                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("favorite:" + followHeader.getData().getEntity_id(), followHeader.getData().getId());
                                        editor.apply();
                                    }
                                    if(followHeader != null && followHeader.getData() != null && followHeader.getData().getId() != null) {
                                        // The id is set on the in-memory entry too, so an unfollow
                                        // tap without a rebind can still call destroyFollower.
                                        activityEntry.setFavoriteId(followHeader.getData().getId());
                                    }
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The pending body is stored per activity, and the
                                    // "favoriteNotSaved" entry holds a serialized list of the
                                    // pending keys.
                                    editor.putString("favoriteNotSaved:" + activityEntry.getId(), followBody);
                                    editor.apply();

                                    String favoriteNotSaved = preferences.getString("favoriteNotSaved", null);

                                    if(favoriteNotSaved != null) {
                                        SupervisionWithoutId favoriteNotSavedCapsule = SupervisionWithoutId.create(favoriteNotSaved);

                                        String favoriteNotSavedTag = "";
                                        // The loop finds whether this activity's key is already
                                        // listed. If it is not, the tag stays empty and the remove
                                        // below does nothing.
                                        for(String tag : favoriteNotSavedCapsule.getSupervisions()) {
                                            if(tag.equals("favoriteNotSaved:" + activityEntry.getId())) {
                                                favoriteNotSavedTag = "favoriteNotSaved:" + activityEntry.getId();
                                            }
                                        }
                                        // Removing first and then appending keeps each key in the
                                        // list exactly once, moved to the end. For example, [A, B]
                                        // with A becomes [B, A].
                                        favoriteNotSavedCapsule.getSupervisions().remove(favoriteNotSavedTag);
                                        favoriteNotSavedCapsule.getSupervisions().add("favoriteNotSaved:" + activityEntry.getId());

                                        editor.putString("favoriteNotSaved", favoriteNotSavedCapsule.serialize());
                                        editor.apply();
                                    } else {
                                        // When the list does not exist yet, a new one is created
                                        // holding only this key.
                                        SupervisionWithoutId favoriteNotSavedCapsule = new SupervisionWithoutId();
                                        favoriteNotSavedCapsule.setSupervisions(new ArrayList<String>());
                                        favoriteNotSavedCapsule.getSupervisions().add("favoriteNotSaved:" + activityEntry.getId());

                                        editor.putString("favoriteNotSaved", favoriteNotSavedCapsule.serialize());
                                        editor.apply();
                                    }
                                }
                            });
                        } else {
                            // The offline path writes the same two records as the failure
                            // callback, but it reads the shared field directly, which at this
                            // moment still holds this tap's body.
                            SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("favoriteNotSaved:" + activityEntry.getId(), jsonToSend);
                            editor.apply();

                            String favoriteNotSaved = preferences.getString("favoriteNotSaved", null);

                            if(favoriteNotSaved != null) {
                                SupervisionWithoutId favoriteNotSavedCapsule = SupervisionWithoutId.create(favoriteNotSaved);

                                String favoriteNotSavedTag = "";
                                for(String tag : favoriteNotSavedCapsule.getSupervisions()) {
                                    if(tag.equals("favoriteNotSaved:" + activityEntry.getId())) {
                                        favoriteNotSavedTag = "favoriteNotSaved:" + activityEntry.getId();
                                    }
                                }
                                favoriteNotSavedCapsule.getSupervisions().remove(favoriteNotSavedTag);
                                favoriteNotSavedCapsule.getSupervisions().add("favoriteNotSaved:" + activityEntry.getId());

                                editor.putString("favoriteNotSaved", favoriteNotSavedCapsule.serialize());
                                editor.apply();
                            } else {
                                SupervisionWithoutId favoriteNotSavedCapsule = new SupervisionWithoutId();
                                favoriteNotSavedCapsule.setSupervisions(new ArrayList<String>());
                                favoriteNotSavedCapsule.getSupervisions().add("favoriteNotSaved:" + activityEntry.getId());

                                editor.putString("favoriteNotSaved", favoriteNotSavedCapsule.serialize());
                                editor.apply();
                            }
                        }
                    } else {
                        // An unfollow reaches the server only when a follow id is known. Otherwise
                        // only the local flag and icon change.
                        if(activityEntry.getFavoriteId() != null && !activityEntry.getFavoriteId().equals("")) {
                            RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();

                            final ConnectionService conexion = adapter.create(ConnectionService.class);

                            if(context != null && Util.isNetworkConnected(context)) {
                                // The follow is deleted by the id the server returned when it was
                                // created, not by the activity id.
                                conexion.destroyFollower("application/json", activityEntry.getFavoriteId(), new Callback<SimpleResponseOneMessageMemory>() {
                                    @Override
                                    public void success(SimpleResponseOneMessageMemory simpleResponseMessageMemory, Response response) {
                                        if(context != null) {
                                            SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();

                                            // Only the follow-id key is removed. A pending follow
                                            // or unfollow stored for this activity is left as it
                                            // is.
                                            editor.remove("favorite:" + activityEntry.getId());
                                            editor.apply();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // The pending unfollow stores the follow id to delete. Its
                                        // per-activity key is also listed in the
                                        // "favoriteDeselectNotSaved" entry, following the same
                                        // dedupe-and-append rule as pending follows.
                                        editor.putString("favoriteDeselectNotSaved:" + activityEntry.getId(), activityEntry.getFavoriteId());
                                        editor.apply();

                                        String favoriteNotSaved = preferences.getString("favoriteDeselectNotSaved", null);

                                        if(favoriteNotSaved != null) {
                                            SupervisionWithoutId favoriteNotSavedCapsule = SupervisionWithoutId.create(favoriteNotSaved);

                                            String favoriteNotSavedTag = "";
                                            // As in the follow path, an existing key for this
                                            // activity is removed before it is appended, so it
                                            // appears once and moves to the end of the list.
                                            for(String tag : favoriteNotSavedCapsule.getSupervisions()) {
                                                if(tag.equals("favoriteDeselectNotSaved:" + activityEntry.getId())) {
                                                    favoriteNotSavedTag = "favoriteDeselectNotSaved:" + activityEntry.getId();
                                                }
                                            }
                                            favoriteNotSavedCapsule.getSupervisions().remove(favoriteNotSavedTag);
                                            favoriteNotSavedCapsule.getSupervisions().add("favoriteDeselectNotSaved:" + activityEntry.getId());

                                            editor.putString("favoriteDeselectNotSaved", favoriteNotSavedCapsule.serialize());
                                            editor.apply();
                                        } else {
                                            SupervisionWithoutId favoriteNotSavedCapsule = new SupervisionWithoutId();
                                            favoriteNotSavedCapsule.setSupervisions(new ArrayList<String>());
                                            favoriteNotSavedCapsule.getSupervisions().add("favoriteDeselectNotSaved:" + activityEntry.getId());

                                            editor.putString("favoriteDeselectNotSaved", favoriteNotSavedCapsule.serialize());
                                            editor.apply();
                                        }
                                    }
                                });
                            } else {
                                // The offline unfollow writes the same records as the failure
                                // callback above.
                                SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("favoriteDeselectNotSaved:" + activityEntry.getId(), activityEntry.getFavoriteId());
                                editor.apply();

                                String favoriteNotSaved = preferences.getString("favoriteDeselectNotSaved", null);

                                if(favoriteNotSaved != null) {
                                    SupervisionWithoutId favoriteNotSavedCapsule = SupervisionWithoutId.create(favoriteNotSaved);

                                    String favoriteNotSavedTag = "";
                                    for(String tag : favoriteNotSavedCapsule.getSupervisions()) {
                                        if(tag.equals("favoriteDeselectNotSaved:" + activityEntry.getId())) {
                                            favoriteNotSavedTag = "favoriteDeselectNotSaved:" + activityEntry.getId();
                                        }
                                    }
                                    favoriteNotSavedCapsule.getSupervisions().remove(favoriteNotSavedTag);
                                    favoriteNotSavedCapsule.getSupervisions().add("favoriteDeselectNotSaved:" + activityEntry.getId());

                                    editor.putString("favoriteDeselectNotSaved", favoriteNotSavedCapsule.serialize());
                                    editor.apply();
                                } else {
                                    SupervisionWithoutId favoriteNotSavedCapsule = new SupervisionWithoutId();
                                    favoriteNotSavedCapsule.setSupervisions(new ArrayList<String>());
                                    favoriteNotSavedCapsule.getSupervisions().add("favoriteDeselectNotSaved:" + activityEntry.getId());

                                    editor.putString("favoriteDeselectNotSaved", favoriteNotSavedCapsule.serialize());
                                    editor.apply();
                                }
                            }
                        }
                    }
                }

            });

            // Only the first responsible is shown. The name is its three name fields joined by
            // spaces, and the teacher row and its icon are hidden when there is no responsible or
            // no user.
            if(activityEntry.getResponsibles() != null && activityEntry.getResponsibles().size() > 0) {
                if(activityEntry.getResponsibles().get(0).getUser() != null) {
                    holderActivity.teacherTextView.setText(activityEntry.getResponsibles().get(0).getUser().getName() + " " + activityEntry.getResponsibles().get(0).getUser().getF_lastname() + " " + activityEntry.getResponsibles().get(0).getUser().getM_lastname());
                    holderActivity.teacherTextView.setVisibility(View.VISIBLE);
                    holderActivity.teacherIconImageView.setVisibility(View.VISIBLE);
                } else {
                    holderActivity.teacherTextView.setVisibility(View.GONE);
                    holderActivity.teacherIconImageView.setVisibility(View.GONE);
                }
            } else {
                holderActivity.teacherTextView.setVisibility(View.GONE);
                holderActivity.teacherIconImageView.setVisibility(View.GONE);
            }

            String address = "";

            // The commune is added only when the addressShowCommune constant equals 1 and the name
            // is non-empty.
            if(Constants.addressShowCommune == 1 && activityEntry.getCommune() != null && activityEntry.getCommune().getName() != null && !activityEntry.getCommune().getName().equals("")) {
                address = activityEntry.getCommune().getName();
            }

            // Parts are joined in the order commune, complex name, then address, with a comma
            // added whenever something is already present.
            if(activityEntry.getComplex() != null && activityEntry.getComplex().getName() != null && !activityEntry.getComplex().getName().equals("")) {
                if(!address.equals("")) {
                    address += ", ";
                }
                address += " " + activityEntry.getComplex().getName();
            }

            // The complex address takes priority, and the activity's own address is used only when
            // the complex has none.
            if(activityEntry.getComplex() != null && activityEntry.getComplex().getAddress() != null && !activityEntry.getComplex().getAddress().equals("")) {
                if(!address.equals("")) {
                    address += ", ";
                }
                address += " " + activityEntry.getComplex().getAddress();
            }  else if(activityEntry.getAddress() != null && !activityEntry.getAddress().equals("")) {
                if(!address.equals("")) {
                    address += ", ";
                }
                address += activityEntry.getAddress();
            }

            // When all parts are missing or empty, the "Sin lugar" placeholder is shown instead.
            if(!address.equals("")) {
                holderActivity.placeTextView.setText(address);
            } else {
                holderActivity.placeTextView.setText("Sin lugar");
            }

            String endDateString = activityEntry.getEnd();
            String beginDateString = activityEntry.getStart();

            // Start and end are expected as "yyyy-MM-dd HH:mm:ss". Parsing a null string throws
            // too, and the catch turns that into null.
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                this.endDate = formato.parse(endDateString);
            } catch (Exception ex) {
                this.endDate = null;
            }

            try {
                this.beginDate = formato.parse(beginDateString);
            } catch (Exception ex) {
                this.beginDate = null;
            }

            holderActivity.idTextView.setText("ID: " + activityEntry.getId());
            holderActivity.titleTextView.setText(activityEntry.getName());

            // The schedule source is chosen in priority order: activity times, then sessions, then
            // the activity's own start and end, and finally the no-schedule text.
            if(activityEntry.getActivity_times() != null && activityEntry.getActivity_times().size() > 0) {

                List<ActivityTimeEntry> listTime = activityEntry.getActivity_times();

                StringBuilder dates = new StringBuilder();
                String firstTimeString = "";
                // Every time entry adds a "day start-time" pair, separated by commas, using the
                // helper's format codes 23 and 4.
                for(ActivityTimeEntry timeEntry : listTime) {
                    if(firstTimeString.equals("")) {
                        firstTimeString = Util.convertDateFormater(timeEntry.getDay(), 23) + " " + Util.convertDateFormater(timeEntry.getStart_time(), 4);
                    } else {
                        firstTimeString += ", " + Util.convertDateFormater(timeEntry.getDay(), 23) + " " + Util.convertDateFormater(timeEntry.getStart_time(), 4);
                    }
                    String day = Util.convertDateFormater(timeEntry.getDay(), 23);
                    if(dates.toString().equals("")) {
                        dates = new StringBuilder(day);
                    } else {
                        dates.append(", ").append(day);
                    }
                }

                // The no-schedule text is reached here only if every converted pair came back
                // empty.
                if(!firstTimeString.equals("")) {
                    holderActivity.firstTimeTextView.setText(firstTimeString);
                } else {
                    holderActivity.firstTimeTextView.setText("No hay horarios disponibles");
                }
            } else if(activityEntry.getSessions() != null && activityEntry.getSessions().size() > 0) {
                String firstTimeString = "";

                // Shows the start of the first session that has not ended yet
                for(ActivitySessionEntry session : activityEntry.getSessions()) {
                    // A session whose end cannot be parsed keeps dateEnd at the moment it was
                    // created. The later new Date() is then not strictly before it, so that
                    // session is skipped.
                    java.util.Date dateStart = new Date();
                    try {
                        dateStart = formato.parse(session.getDate());
                    } catch (Exception ex) {
                    }

                    java.util.Date dateEnd = new Date();
                    try {
                        dateEnd = formato.parse(session.getDate_end());
                    } catch (Exception ex) {
                    }

                    SimpleDateFormat df;
                    // Dates are shown with Spanish month names, whatever the device locale.
                    df = new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("es", "ES"));

                    System.out.println(df.format(new Date()));
                    System.out.println(df.format(dateEnd));

                    // Sessions are checked in list order. The first one still running or upcoming
                    // provides the start shown, and the loop stops there.
                    if(new Date().before(dateEnd)) {
                        df = new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("es", "ES"));
                        firstTimeString = df.format(dateStart);

                        break;
                    }
                }

                if(!firstTimeString.equals("")) {
                    if(activityEntry.getSessions() != null && activityEntry.getSessions().size() > 1) {
                        // The "+N" suffix is the total number of sessions, not the number left.
                        // Three sessions give "..., +3".
                        holderActivity.firstTimeTextView.setText(firstTimeString + ", +" + activityEntry.getSessions().size());
                    } else {
                        holderActivity.firstTimeTextView.setText(firstTimeString);
                    }
                } else {
                    holderActivity.firstTimeTextView.setText("No hay horarios disponibles");
                }


            } else if(activityEntry.getStart() != null && !activityEntry.getStart().equals("")) {
                if(activityEntry.getEnd() != null && !activityEntry.getEnd().equals("")) {
                    // Equal start and end strings are shown once. Different ones are shown as a
                    // range joined by " al ".
                    if(!activityEntry.getStart().equals(activityEntry.getEnd())) {
                        holderActivity.firstTimeTextView.setText(Util.convertDateFormater(activityEntry.getStart(), 1) + " al " + Util.convertDateFormater(activityEntry.getEnd(), 1));
                    } else {
                        holderActivity.firstTimeTextView.setText(Util.convertDateFormater(activityEntry.getStart(), 1));
                    }
                } else {
                    holderActivity.firstTimeTextView.setText(Util.convertDateFormater(activityEntry.getStart(), 1));
                }
            } else {
                holderActivity.firstTimeTextView.setText("No hay horarios disponibles");
            }

            // centerCrop with fit scales the image to the view's measured size and crops the
            // overflow. An empty banner string falls back to the category photo.
            if (activityEntry.getBanner() != null && !activityEntry.getBanner().isEmpty()) {
                Picasso.with(this.context)
                        .load(Constants.endpoint + "/imagecache/" + "activity_preview/" + activityEntry.getBanner())
                        .centerCrop()
                        .fit()
                        .into(holderActivity.photoImageView);

                // The icon view is hidden whenever a remote image is loaded.
                holderActivity.iconImageView.setVisibility(View.GONE);
            } else if (activityEntry.getCategory() != null) {
                if(activityEntry.getCategory().getPhoto() != null && !activityEntry.getCategory().getPhoto().isEmpty()) {
                    Picasso.with(this.context)
                            .load(Constants.endpoint + "/imagecache/" + "activity_preview/" + "activity_preview/" + activityEntry.getCategory().getPhoto())
                            .centerCrop()
                            .fit()
                            .into(holderActivity.photoImageView);

                    holderActivity.iconImageView.setVisibility(View.GONE);
                } else {
                    // A category without a photo shows the default banner image.
                    holderActivity.photoImageView.setImageResource(R.drawable.nobanner);
                }

            } else {
                holderActivity.photoImageView.setImageResource(R.drawable.nobanner);
                holderActivity.iconImageView.setVisibility(View.GONE);
            }

            // The position is read when the tap happens, not captured at bind time, so moves since
            // binding are reflected. A holder that was just removed reports
            // RecyclerView.NO_POSITION.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(holder.getAdapterPosition());
                }
            });
        } else {
            // Binding this cell shows the spinner and asks the listener for the next page right
            // after the layout, with no tap. The listener must be set before the first bind.
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            // The footer always shows the spinner and hides the button. Each bind of the footer,
            // including a rebind after scrolling back, posts one more load request.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.loadMoreButton.setVisibility(View.GONE);
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable runs after the current layout pass, so the listener can
                    // change the list and notify the adapter without doing so in the middle of a
                    // bind.
                    listener.loadMoreData();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null footer entries are counted as rows, so the footer takes up a position of its own.
        return activityListMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // This only delegates to the superclass and keeps no reference to the RecyclerView.
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * The activity card and the footer report through the same listener: a card tap passes its
     * adapter position, and a footer bind asks for more data.
     */
    public interface OnClickItemListener {
        void click(int position);

        void loadMoreData();
    }

    /**
     * The card views are looked up once when the holder is created and reused on every bind of a
     * recycled view.
     */
    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        final TextView idTextView;
        final TextView priceTextView;

        final TextView titleTextView;

        final TextView placeTextView;
        final TextView teacherTextView;
        final ImageView teacherIconImageView;

        final TextView inscriptionsTextView;

        final TextView priceTitleTextView;
        final ImageView favImageView;

        final TextView firstTimeTextView;

        final ImageView iconImageView;
        final ImageView photoImageView;

        /**
         * The principal layout's height is set on each bind to half the screen height. The price
         * layout's visibility depends on whether any ticket price was found.
         */
        final LinearLayout principalLinearLayout;
        final LinearLayout priceLinearLayout;

        ActivityViewHolder(View view) {
            super(view);
            idTextView = view.findViewById(R.id.idTextView);
            priceTextView = view.findViewById(R.id.priceTextView);
            titleTextView = view.findViewById(R.id.activityTitle);
            placeTextView = view.findViewById(R.id.placeTextView);
            teacherTextView = view.findViewById(R.id.teacherTextView);
            teacherIconImageView = view.findViewById(R.id.teacherIconImageView);
            inscriptionsTextView = view.findViewById(R.id.inscriptionsTextView);
            priceTitleTextView = view.findViewById(R.id.priceTitleTextView);
            favImageView = view.findViewById(R.id.favImageView);
            firstTimeTextView = view.findViewById(R.id.firstTime);
            iconImageView = view.findViewById(R.id.iconImageView);
            photoImageView = view.findViewById(R.id.photoImageView);
            principalLinearLayout = view.findViewById(R.id.principalLinearLayout);
            // The price container is looked up by the priceBackground id.
            priceLinearLayout = view.findViewById(R.id.priceBackground);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * The button is looked up by the loadMoreTextView id, and bind always keeps it hidden in
         * favor of the progress bar.
         */
        final View loadMoreButton;
        final View progressBar;

        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreButton = view.findViewById(R.id.loadMoreTextView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to type 1 (footer) and others to type 0 (card), matching the view types
        // that onCreateViewHolder inflates.
        return activityListMemories.get(position) == null ? 1 : 0;
    }
}
