package mkcl.os.ema.clicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mkcl.os.ema.clicker.rest.models.response.IPAddressModel;

/**
 * Shows one row per entry of ipAddresses in the item_notification layout. The list is held by
 * reference, so changes to it appear only after the adapter is notified.
 */
public class IPAddressAdaptor extends RecyclerView.Adapter<IPAddressAdaptor.IPAddressHolder> {
    public ArrayList<IPAddressModel> ipAddresses;
    private Context context;
    public static interface OnItemClickListener {
        void onItemClicked(int pos);
    }
    public OnItemClickListener onItemClickListener;
    public IPAddressAdaptor(ArrayList<IPAddressModel> ipAddresses) {
        this.ipAddresses = ipAddresses;
     }

    @Override
    public IPAddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is refreshed from the parent each time a holder is created.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new IPAddressHolder(v);
    }

    @Override
    public void onBindViewHolder(IPAddressHolder holder, final int position) {
        // position is captured at bind time, so a click reports the index the row had when
        // it was last bound.
        IPAddressModel ipAddressModel = ipAddresses.get(position);
        holder.txtIPAddress.setText(ipAddressModel.getIPAddress());
        holder.txtIPAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must be called before any row can be clicked.
                onItemClickListener.onItemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {

        return ipAddresses.size();
    }

    public class IPAddressHolder extends RecyclerView.ViewHolder {
        public TextView txtIPAddress;

        public IPAddressHolder(View itemView) {
            super(itemView);
            txtIPAddress = itemView.findViewById(R.id.txtIPAdresses);

        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
