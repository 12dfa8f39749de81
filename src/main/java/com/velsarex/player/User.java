/*
 * Keeps a signed-in Firebase user's profile, read from the Realtime Database at users/<uid>, and
 * uploads a profile picture to Firebase Storage at users/<uid>.png. setFirebaseUser must run
 * first, because it stores the FirebaseUser that the upload and picture methods check. Results go
 * back through small delegate interfaces, not return values. The static field me holds one shared
 * instance.
 */
package com.velsarex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;

public class User {
    public String Name;
    public String Image;
    public FirebaseUser firebaseUser;
    public HashMap<String, Object> payload;
    ImageView profilePicture = null;
    /**
     * Shared instance; nothing shown here assigns it.
     */
    public static User me;
    public String getAvatar()
    {
        return "imageprofile";
    }

    /**
     * addValueEventListener stays registered, so the delegate is called again with this same User
     * each time the database record changes, not just once.
     */
    public void setFirebaseUser(Context ctx, FirebaseUser firebaseUser, UserDelegate delegate)
    {
        String iduser =  firebaseUser.getUid();
        this.firebaseUser = firebaseUser;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("users").child(iduser);

        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();

                // The record is cast to a map; keys that are absent keep the Name and Image from
                // the previous snapshot, and a deleted record (null) still calls the delegate with
                // those old values.
                payload = (HashMap) value;
                if (payload != null)
                {
                    if (payload.containsKey("Name"))
                        Name = (String) payload.get("Name");
                    if (payload.containsKey("Image"))
                        Image = (String) payload.get("Image");
                }

                delegate.UserReceived(User.this);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value: the delegate gets null.
                delegate.UserReceived(null);
            }
        });
    }

    public interface UserDelegate
    {
        void UserReceived(User user);
    }

    public interface GetPictureDelegate
    {
        void PictureReceived(Bitmap bitmap);
    }

    public interface UploadDelegate
    {
        /**
         * error is null on success and holds a message on failure.
         */
        void UploadFinished(String error);
    }

    /**
     * The upload replaces any earlier picture, because every upload for a user goes to the same
     * path.
     */
    public void uploadProfilePicture(byte[] array, UploadDelegate delegate)
    {
        if(firebaseUser == null)
        {
            delegate.UploadFinished("Not logged in");
            return;
        }

        String iduser = firebaseUser.getUid();

        String path = "users/" + iduser + ".png";

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        storageRef.child(path).putBytes(array).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Failure hands the exception's localized message to the delegate; success hands
                // it null.
                delegate.UploadFinished(exception.getLocalizedMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                delegate.UploadFinished(null);
            }
        });
    }

    public void getProfilePicture(GetPictureDelegate delegate)
    {
        // Without a signed-in user the delegate gets a null bitmap right away.
        if(firebaseUser == null)
        {
            delegate.PictureReceived(null);
            return;
        }

        String idauth = firebaseUser.getUid();
    }

}
