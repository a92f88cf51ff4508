/*
 * Fills search-result rows from a list of LocationObject. Each row shows the name, distance,
 * capacity and rate. RequestServer.currentRequestType picks bike or car figures, and
 * AppPreference's weekend flag picks weekend or weekday rates. Each view holder owns one detail
 * listener and one booking listener. onBindViewHolder writes the current position into both
 * listeners, so a tap on the info area opens LocationDetailActivity. A tap on the book button
 * opens BookingActivity or a "Coming Soon!" dialog. The list is shared state that updateList swaps
 * out before triggering a full rebind.
 */
package com.ixritor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.places_util.LocationObject;
import com.ixritor.ui.BookingActivity;
import com.ixritor.ui.LocationDetailActivity;
import com.ixritor.ui.MainActivity;
import com.ixritor.util.Utility;

import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {
    /**
     * Rows, the item count and both listeners all read this list by position, so it must only
     * change through updateList, which tells the view to rebind.
     */
    private List<LocationObject> dataArrayList = null;
    private MainActivity mainContentViewActivity;
    /**
     * Loaded once in the constructor and applied to every bound row and to the alert dialog.
     */
    Typeface tf;

    /**
     * Caches the row's views and the two listeners created for it in onCreateViewHolder;
     * RecyclerView reuses the holder, and so the listeners, for different positions.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button btnBook;
        MyClickListener clickListener;
        ivClickListener ivClickListener;
        ImageView ivAdverTise;
        LinearLayout llInfoDetail;
        LinearLayout llMainLocationObject;
        LinearLayout ll_booking_option;
        TextView tvAvailableSlots;
        TextView tvDistance;
        TextView tvName;
        TextView tvRate;
        ImageView ivSlotTypeIndic;
        TextView tv_booking_indicator;

        public ViewHolder(View itemView, MyClickListener clickListener, ivClickListener ivClickListener) {
            super(itemView);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            this.tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            this.tvAvailableSlots = (TextView) itemView.findViewById(R.id.tv_availableslots);
            this.ivSlotTypeIndic = (ImageView) itemView.findViewById(R.id.iv_slot_type_idic);
            this.tv_booking_indicator = (TextView) itemView.findViewById(R.id.tv_booking_indicator);
            this.ll_booking_option = (LinearLayout) itemView.findViewById(R.id.ll_booking_option);
            this.llInfoDetail = (LinearLayout) itemView.findViewById(R.id.ll_info);
            this.llMainLocationObject = (LinearLayout) itemView.findViewById(R.id.ll_main_locationobject);
            this.ivAdverTise = (ImageView) itemView.findViewById(R.id.imageView_advertise);
            this.btnBook = (Button) itemView.findViewById(R.id.btn_book);
            this.clickListener = clickListener;
            this.ivClickListener = ivClickListener;
            // Only the info area and the book button react to taps, and each listener acts on
            // whatever position was last bound into it.
            this.llInfoDetail.setOnClickListener(clickListener);
            this.btnBook.setOnClickListener(ivClickListener);
        }
    }

    public RecycleViewAdapter(Activity activity, List<LocationObject> dataArrayList) {
        this.dataArrayList = dataArrayList;
        // Throws ClassCastException unless the given activity is a MainActivity.
        this.mainContentViewActivity = (MainActivity) activity;
        this.tf = Typeface.createFromAsset(activity.getAssets(), "fonts/SourceSansPro-Regular.otf");
    }

    /**
     * Stores the given reference itself. A null list makes getItemCount throw, because it calls
     * size on the list.
     */
    public void updateList(List<LocationObject> list) {
        this.dataArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own fresh listener pair, so positions stored in one holder never
        // leak into another.
        ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_item_search_result, parent, false), new MyClickListener(), new ivClickListener());
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            double price;
            double carPrice;
            LocationObject locationObject = this.dataArrayList.get(position);
            // Updating the stored position on every bind is what keeps taps correct after
            // recycling; without it a reused row would open the item it showed before.
            holder.clickListener.clickPosition(position, holder);
            holder.ivClickListener.ivClickPosition(position, holder);
            if (locationObject != null) {
                holder.tvName.setText(locationObject.getName());
                holder.tvDistance.setText(locationObject.getDistanceText());
                // One flag chooses both rates, so bike and car always come from the same weekday
                // or weekend table.
                if (AppPreference.getInstance().isWeekEnd()) {
                    price = locationObject.getBikeWeekendHourlyRate();
                    carPrice = locationObject.getCarWeekendHourlyRate();
                } else {
                    price = locationObject.getBikeWeekdaysHourlyRate();
                    carPrice = locationObject.getCarWeekdaysHourlyRate();
                }
                // Event rows get their own background and check isFreeParking before the rate; a
                // zero rate on an event shows "N/A" instead of "Free Parking".
                if (locationObject.isEvent()) {
                    holder.llMainLocationObject.setBackgroundColor(this.mainContentViewActivity.getResources().getColor(R.color.event_list_item_namebg));
                    // Request type 1 selects bike figures; any other value falls to the car
                    // branch.
                    if (1 == RequestServer.currentRequestType) {
                        holder.ivSlotTypeIndic.setImageResource(R.drawable.bike_icon);
                        // A capacity of 0 shows "N/A"; otherwise the count.
                        holder.tvAvailableSlots.setText(locationObject.getBikeCapacity() == 0 ? "N/A" : String.valueOf(locationObject.getBikeCapacity()));
                        if (locationObject.isFreeParking()) {
                            // The book button shows only when a nonzero rate is displayed.
                            holder.btnBook.setVisibility(View.GONE);
                            holder.tvRate.setText("Free Parking ");
                        } else if (price != 0.0d) {
                            holder.btnBook.setVisibility(View.VISIBLE);
                            holder.tvRate.setText(this.mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(price));
                        } else {
                            holder.btnBook.setVisibility(View.GONE);
                            holder.tvRate.setText("N/A");
                        }
                    } else {
                        holder.ivSlotTypeIndic.setImageResource(R.drawable.car_icon);
                        holder.tvAvailableSlots.setText(locationObject.getCarCapacity() == 0 ? "N/A" : String.valueOf(locationObject.getCarCapacity()));
                        if (locationObject.isFreeParking()) {
                            holder.btnBook.setVisibility(View.GONE);
                            holder.tvRate.setText("Free Parking ");
                        } else if (carPrice != 0.0d) {
                            holder.btnBook.setVisibility(View.VISIBLE);
                            holder.tvRate.setText(this.mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(carPrice));
                        } else {
                            holder.btnBook.setVisibility(View.GONE);
                            holder.tvRate.setText("N/A");
                        }
                    }
                } else {
                    // Non-event rows ignore isFreeParking and instead treat a zero rate as free
                    // parking.
                    holder.llMainLocationObject.setBackgroundColor(this.mainContentViewActivity.getResources().getColor(R.color.list_item_namebg));
                    if (1 == RequestServer.currentRequestType) {
                        holder.ivSlotTypeIndic.setImageResource(R.drawable.bike_icon);
                        holder.tvAvailableSlots.setText(locationObject.getBikeCapacity() == 0 ? "N/A" : String.valueOf(locationObject.getBikeCapacity()));
                        if (price != 0.0d) {
                            holder.btnBook.setVisibility(View.VISIBLE);
                            holder.tvRate.setText(this.mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(price));
                        } else {
                            holder.btnBook.setVisibility(View.GONE);
                            holder.tvRate.setText("Free Parking ");
                        }
                    } else {
                        holder.ivSlotTypeIndic.setImageResource(R.drawable.car_icon);
                        holder.tvAvailableSlots.setText(locationObject.getCarCapacity() == 0 ? "N/A" : String.valueOf(locationObject.getCarCapacity()));
                        // Valet parking only changes the text when the car rate is zero; a valet
                        // location with a nonzero rate takes the normal bookable branch below.
                        if (locationObject.isValetParking() && carPrice == 0.0d) {
                            holder.btnBook.setVisibility(View.GONE);
                            holder.tvRate.setText("Valet Parking ");
                        } else if (carPrice != 0.0d) {
                            holder.btnBook.setVisibility(View.VISIBLE);
                            holder.tvRate.setText(this.mainContentViewActivity.getResources().getString(R.string.rate) + " " + Utility.roundOff(carPrice));
                        } else {
                            holder.btnBook.setVisibility(View.GONE);
                            holder.tvRate.setText("Free Parking ");
                        }
                    }
                }
            }
            // Fonts are reapplied on every bind, including when the item is null and its texts are
            // left as they were.
            holder.tvName.setTypeface(this.tf);
            holder.tvDistance.setTypeface(this.tf);
            holder.tvRate.setTypeface(this.tf);
            holder.tvAvailableSlots.setTypeface(this.tf);
            holder.tv_booking_indicator.setTypeface(this.tf);
            holder.btnBook.setTypeface(this.tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.dataArrayList.size();
    }

    /**
     * Opens the detail screen for the row last bound into it, passing the LocationObject as extra
     * "LOCATION_OBJECT".
     */
    public class MyClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private int position;

        public void clickPosition(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent myIntent = new Intent(RecycleViewAdapter.this.mainContentViewActivity, LocationDetailActivity.class);
                // The item is read from the current list at tap time, so it reflects any
                // updateList call since binding; failures such as a stale index are printed and
                // ignored.
                myIntent.putExtra("LOCATION_OBJECT", RecycleViewAdapter.this.dataArrayList.get(this.position));
                RecycleViewAdapter.this.mainContentViewActivity.startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Book-button handler: it either starts a booking or explains why booking is unavailable.
     */
    public class ivClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private int position;

        public void ivClickPosition(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Booking only starts when the request type is 0 and the location supports online
            // booking; type 1 (bike) or a location without online booking always shows the alert.
            if (RequestServer.currentRequestType == 0 && RecycleViewAdapter.this.dataArrayList.get(this.position).isOnlineBooking()) {
                Intent myIntent = new Intent(RecycleViewAdapter.this.mainContentViewActivity, BookingActivity.class);
                myIntent.putExtra("LOCATION_OBJECT", RecycleViewAdapter.this.dataArrayList.get(this.position));
                RecycleViewAdapter.this.mainContentViewActivity.startActivity(myIntent);
                return;
            }
            RecycleViewAdapter.this.showAlert();
        }
    }

    /**
     * Builds a new dialog on every call, with the fixed "Coming Soon!" title and message.
     */
    private void showAlert() {
        Dialog settingsDialog = new Dialog(this.mainContentViewActivity);
        // Window features must be requested before setContentView, or Android throws, so this
        // order is required.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.alert_error_layout);
        // The view with id title holds the message, and text_tittle holds the heading.
        TextView tvMessage = (TextView) settingsDialog.findViewById(R.id.title);
        tvMessage.setTypeface(this.tf);
        TextView tvTittle = (TextView) settingsDialog.findViewById(R.id.text_tittle);
        tvTittle.setTypeface(this.tf);
        String msg = "Currently online booking is not available for this location.";
        tvMessage.setText(msg);
        tvTittle.setText("Coming Soon!");
        settingsDialog.show();
    }
}
