/*
 * Shows IP addresses in a RecyclerView, one row per IPAddressModel in a public list, and reports
 * taps by row index to a listener set through setOnItemClickListener. Holders cache each row's
 * views, so binding only sets the text and a click handler.
 */
package mkcl.os.ema.clicker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.rest.models.response.IPAddressModel;

public class IPAddressAdapter
        extends RecyclerView.Adapter<IPAddressAdapter.IPAddressHolder> {

    private Context context;
    public ArrayList<IPAddressModel> ipAddresses;
    public OnItemClickListener onItemClickListener;

    /**
     * The list is kept by reference, and getItemCount reads its current size, so changes made
     * through this reference appear after the adapter is notified.
     */
    public IPAddressAdapter(ArrayList<IPAddressModel> ipAddresses){
        this.ipAddresses=ipAddresses;
    }


    @Override
    public IPAddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context=parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ip_address, parent, false);

        return new IPAddressHolder(v);
    }

    @Override
    public void onBindViewHolder(IPAddressHolder holder, final int position) {
        IPAddressModel model = ipAddresses.get(position);
        holder.txtIPAddress.setText(model.getIPAddress());

        // A new handler replaces the old one on every bind and captures the position at bind time.
        // A listener must be set before any row is tapped, because it is called without a null
        // check.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ipAddresses.size();
    }

    /**
     * The divider view is looked up but not changed while binding.
     */
    public class IPAddressHolder extends RecyclerView.ViewHolder{

        public TextView txtIPAddress ;
        RelativeLayout rlDivider;
        View rootView;

        public IPAddressHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            txtIPAddress = itemView.findViewById(R.id.txtIPAdresses);

            rlDivider = itemView.findViewById(R.id.rlDivider);

        }
    }

    /**
     * Receives the index into ipAddresses of the tapped row.
     */
    public interface OnItemClickListener {
        public void onItemClicked(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }
}
