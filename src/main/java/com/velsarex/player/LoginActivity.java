/*
 * Signs the user in with Google or Facebook through Firebase Auth, or lets them go on through
 * send_btn without signing in. Google's sign-in screen returns to onActivityResult under
 * RC_SIGN_IN, and any other result goes to the Facebook callbackManager, whose onSuccess passes
 * the access token to Firebase. After a Firebase sign-in the profile is loaded into the shared
 * User.me. If it has no Name, one is written under users/<uid> and the load runs again before
 * MainActivity opens with the "ask" extra. onStart skips this screen when Firebase already has a
 * current user.
 */
package com.velsarex.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    FirebaseUser currentUser;
    CallbackManager callbackManager;
    /**
     * Request code that onActivityResult uses to pick out the Google result; every other request
     * code goes to callbackManager.
     */
    private static int RC_SIGN_IN = 1;
    GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Path with no sign-in: callMain records the acceptance flag and leaves this screen.
        findViewById(R.id.send_btn).setOnClickListener(v -> callMain());

        // Requesting an ID token with the web client id is what lets getIdToken return a value
        // that firebaseAuthWithGoogle can turn into a Firebase credential; without it the account
        // carries no ID token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_web))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        findViewById(R.id.access_by_google).setOnClickListener(v -> {
            // Signing the Google client out first makes each tap show the account chooser instead
            // of quietly reusing the last account.
            mGoogleSignInClient.signOut();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });

        findViewById(R.id.access_by_facebook).setOnClickListener(v -> facebookLogin());

        // Set in onCreate so that onStart, which runs next, can read the current Firebase user.
        mAuth = FirebaseAuth.getInstance();
    }

    private void goToRegister() {
    }


    /**
     * Stores isLogginAccepted=true in localPreferences with apply, which writes to disk
     * asynchronously. CLEAR_TOP with SINGLE_TOP reuses a MainActivity that is already on the back
     * stack instead of stacking a new one, and finish removes this screen so Back does not return
     * to it.
     */
    private void callMain() {
        SharedPreferences.Editor editor = getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isLogginAccepted", true);
        editor.apply();
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google sign-in result; anything else goes to the Facebook SDK
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in failed or was cancelled; the
                // trace is printed and the user stays on this screen.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                e.printStackTrace();
            }
        } else {
            // callbackManager is created only in facebookLogin, on the first Facebook tap.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in; on success the profile check runs in
     * updateUIGoogle.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        try {
            // Null access token: the credential is built from the ID token alone.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
                // On failure updateUI(null) returns at once, so the screen stays as it is.
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                            updateUIGoogle(mAuth.getCurrentUser(),account);
                } else {
                    // Sign in failed, update UI appropriately
                    updateUI(null);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the credential or starting the sign-in are only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * If the profile has no record or no Name, Name and Image are written from the Google account
     * under users/<uid>. Once the write succeeds, the method calls itself so the reload sees the new
     * record and continues to MainActivity; a failed write leaves the user on this screen. A
     * missing display name or photo is stored as an empty string.
     */
    private void updateUIGoogle(FirebaseUser user, GoogleSignInAccount account) {
        if (user == null) return;

        // A fresh User goes into the shared User.me before setFirebaseUser fills it. The callback
        // treats a null u, or a u with a null Name, as a profile that still has to be written.
        User.me = new User();
        User.me.setFirebaseUser(LoginActivity.this, user, u -> {
            if (u == null || u.Name == null) {

                Map<String,String> map=new HashMap<>();
                String RealName=account.getDisplayName();
                Uri photoUrl=account.getPhotoUrl();
                String ImageURI=photoUrl!=null ? photoUrl.toString() : "";

                if (RealName!=null){
                    map.put("Name",RealName);
                }else {
                    map.put("Name","");
                }
                map.put("Image",ImageURI);

                // setValue replaces the whole users/<uid> node with this map, so any other
                // children stored there are removed.
                FirebaseDatabase.getInstance()
                        .getReference("users")
                        .child(user.getUid())
                        .setValue(map)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) updateUIGoogle(user,account);
                        });

            } else {
                // Unlike callMain, this path neither sets isLogginAccepted nor finishes the login
                // screen.
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("ask", true);
                startActivity(i);
            }

        });
    }

    /**
     * Facebook counterpart of updateUIGoogle: the Name comes from a Graph "me" request, and only
     * Name is written, with no Image.
     */
    private void updateUIFacebook(FirebaseUser user, final AccessToken accessToken) {
        if (user == null) return;

        User.me = new User();
        User.me.setFirebaseUser(LoginActivity.this, user, u -> {
            if (u == null || u.Name == null) {

                // Runs when the Graph request completes. getString throws JSONException if "name"
                // is absent; then nothing is written and the user stays here.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
                    Log.v("LoginActivity Response ", response.toString());
                    try {
                        Map<String,String> map=new HashMap<>();

                        map.put("Name",object.getString("name"));

                        FirebaseDatabase.getInstance()
                                .getReference("users")
                                .child(user.getUid())
                                .setValue(map)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) updateUIFacebook(user,accessToken);
                                });


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

                Bundle parameters = new Bundle();
                // Five fields are requested, but only name is read in the callback.
                parameters.putString("fields", "id,name,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();

            } else {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("ask", true);
                startActivity(i);
            }
        });
    }

    /**
     * For a non-null user, loads the profile and opens MainActivity without checking for a Name.
     * The only call in this class passes null, which returns at once.
     */
    private void updateUI(FirebaseUser user) {
        if (user == null) return;

        User.me = new User();
        User.me.setFirebaseUser(LoginActivity.this, user, u -> {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("ask", true);
            startActivity(i);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        currentUser = mAuth.getCurrentUser();
        // A returning user goes through callMain, so the flag is set and this screen is finished,
        // rather than through the "ask" path.
        if (currentUser != null) {
            User.me = new User();
            User.me.setFirebaseUser(LoginActivity.this, currentUser, e -> callMain());
        }
    }

    //region Facebook
    private void facebookLogin() {
        // The SDK is initialised and a new CallbackManager is built on each Facebook tap, before
        // the callback is registered against it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    // Empty cancel and error handlers leave a cancelled or failed Facebook login
                    // on this screen with no message.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });

        // The login result comes back through onActivityResult, which forwards it to
        // callbackManager and so to onSuccess.
        List<String> permissionNeeds = Arrays.asList("email", "public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    private void handleFacebookAccessToken(final AccessToken token) {
        // The Facebook token string becomes a Firebase credential; a failed Firebase sign-in is
        // ignored.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                updateUIFacebook(mAuth.getCurrentUser(), token);
            }
        });
    }

    //endregion

}
