/*
 * Feeds a RecyclerView of users, each a string map holding id, name, photo reference and a primary
 * flag. onCreateViewHolder inflates one item layout, and its ViewHolder looks up the name, photo
 * and delete views. onBindViewHolder fills them and wires taps to the listener given at
 * construction. A tap on the row reports its position. The delete button reports the user's id and
 * name and is hidden for a user whose flag equals the active status.
 */
package com.jallazo.android.spo2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.R;
import com.jallazo.android.spo2.common.AppLib;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private ArrayList<HashMap<String,String>> userArray;
    private Context context;

    /**
     * Separate from the package-level OnItemClickListener, adding a delete callback.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void deleteUser(String userID, String userName);
    }

    private final OnItemClickListener listener;

    public UserListAdapter(ArrayList<HashMap<String,String>> muserArray, Context mContext, OnItemClickListener listener){
            this.userArray = muserArray;
            this.context = mContext;
            this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still applies its layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Bind data to views
        final HashMap<String, String> userInfo = userArray.get(position);
        final String userID = userInfo.get("user_ID");

        holder.nameTextView.setText(userInfo.get("user_Name"));

        // The photo is loaded through AppLib on each bind, including when a holder is reused.
        Bitmap photo = AppLib.fetchUserImage(userInfo.get("user_Photo"),context);
        holder.userPhotoView.setImageBitmap(photo);

        Button deleteUserButton = holder.deleteUserButton;
        // A missing primary flag counts as active, so the delete button is hidden for that user
        // too; only an explicit different value shows it.
        int primaryStatus = Constants.STATUS_ACTIVE;
        String primaryStr = userInfo.get("user_Primary");
        if (primaryStr != null)
            primaryStatus = Integer.parseInt(primaryStr);
        if (primaryStatus == Constants.STATUS_ACTIVE)
            deleteUserButton.setVisibility(View.GONE);
        else
            deleteUserButton.setVisibility(View.VISIBLE);
        deleteUserButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.deleteUser(userID, userInfo.get("user_Name"));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at this bind, so the reported index stays the one
                // given here until the row is bound again.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userArray.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // ViewHolder for each item in the RecyclerView
        public TextView nameTextView;
        public ShapeableImageView userPhotoView;
        public Button deleteUserButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // Initialize views
            nameTextView = itemView.findViewById(R.id.user_list_name_label);
            userPhotoView = itemView.findViewById(R.id.user_list_image);
            deleteUserButton = itemView.findViewById(R.id.user_list_delete_button);
        }
    }
}
