/*
 * Runs a profile-creation screen that collects a name, phone number, password and picture. It then
 * writes a UserData record under the "User Details" node of Firebase Realtime Database and opens
 * HomeActivity. In onCreate it subscribes to that node and caches every record so a click on
 * create_profile can reject a name already taken. The picture comes from the camera or gallery via
 * onActivityResult, which sets the flags the click handler reads to choose an upload branch.
 * Without a picked picture, the photo URL of the signed-in Firebase user is stored instead. The
 * subscription made in onCreate is removed in onDestroy.
 */
package com.emp.movementplanner.SignInForm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.emp.movementplanner.HomeActivity;
import com.emp.movementplanner.R;
import com.emp.movementplanner.SharedPrefs.SharedPreference;
import com.emp.movementplanner.SignUpActivity;
import com.emp.movementplanner.UserClass.UserData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignIn_Form_Act extends AppCompatActivity {
    public FirebaseAuth firebaseAuth;
    Button create_profile;
    /**
     * The URI that gets uploaded when a picture was picked: the gallery content URI, or the
     * FileProvider URI of the camera's temp file.
     */
    Uri imageUri;
    FirebaseStorage firebaseStorage;
    ImageView profile_image;
    DatabaseReference databaseReference;
    FirebaseUser user;
    EditText name, password, phone;
    String mobile_number;
    /**
     * Replaced in onCreate by the launching intent's extras, so it can become null when the intent
     * carries none.
     */
    Bundle b = new Bundle();
    String profile_name, profile_phone, profile_password;
    SharedPreference sharedPreference;
    private StorageReference storageReference;
    String  UID;
    String User_ID;
    private static final int PICK_IMAGE=100;
    String filename;
    ProgressBar progressBar;
    String filepath;
    String userchoice;
    File file;
    boolean camera_or_gallery=false;
    /**
     * is_camera and is_gallery are set together in onActivityResult, exactly one true per result,
     * and pick which upload branch runs; isphotoselected decides whether any upload runs at all.
     */
    boolean is_select_photo=false;
    boolean is_camera=false;
    boolean is_gallery=false;
    /**
     * Written only by the name scan in the create_profile click handler.
     */
    boolean account_exists=false;
    private static final int REQUEST_CAMERA=101;
    /**
     * Filled from FirebaseUser.getPhotoUrl() when no "Mobile Number" extra arrives; used as the
     * stored picture when the user picks none.
     */
    Uri photo_uri=null;
    Uri cameraUri;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Same node that databaseReference.child("User Details") writes to at signup, so the cache
     * below sees records created here too.
     */
    DatabaseReference myRef = database.getReference("User Details");
    ValueEventListener usersListener;

    UserData userData = new UserData();
    /**
     * Filled by usersListener and read only by the duplicate-name check.
     */
    List<UserData> userDataList = new ArrayList<>();
    boolean isphotoselected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in__form);


        sharedPreference = new SharedPreference(this);
        storageReference = FirebaseStorage.getInstance().getReference();
        firebaseStorage= FirebaseStorage.getInstance();

        firebaseAuth = FirebaseAuth.getInstance();

        databaseReference = FirebaseDatabase.getInstance().getReference();
        progressBar=findViewById(R.id.progress);

        profile_image = findViewById(R.id.profile_image);
        name = findViewById(R.id.first_name);
        password = findViewById(R.id.login_password);
        phone = findViewById(R.id.phone_number);


        create_profile = findViewById(R.id.create_profile);


        // A "Mobile Number" extra means the phone field is prefilled. Otherwise the current
        // Firebase user supplies the photo and the email, and the email is put into the name
        // field.
        b = getIntent().getExtras();
        if (b != null) {
            user = (FirebaseUser) b.get("Current User");
            mobile_number = b.getString("Mobile Number");
            if (mobile_number != null) {
                phone.setText(mobile_number);
            } else {
                // Kept visible until Glide reports either success or failure for the account
                // photo.
                progressBar.setVisibility(View.VISIBLE);
                user = firebaseAuth.getCurrentUser();
                photo_uri = user.getPhotoUrl();
                profile_image.setBackgroundResource(android.R.color.transparent);
                Glide.with(this).load(photo_uri).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its default handling, so the image
                        // or error drawable is still set on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(profile_image);

                name.setText(user.getEmail());


            }
        }


        // Each callback receives the whole node and appends every child to userDataList without
        // clearing it, so the list only grows. The name check below tests equality only, so
        // repeated entries do not change its answer.
        usersListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    userData = dataSnapshot1.getValue(UserData.class);
                    userDataList.add(userData);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        create_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_name = name.getText().toString();
                profile_phone = phone.getText().toString();
                profile_password = password.getText().toString();

                // Only the empty string is rejected, so a field holding just spaces counts as
                // filled.
                if (!profile_name.equals("") && !profile_phone.equals("") && !profile_password.equals("")) {

                    userData=null;
                    // Scans cached records for an exact, case-sensitive name match. The else
                    // resets the flag on every non-matching entry, so only a break leaves it true.
                    // Example: stored "Ana" and typed "ana" do not match.
                    for (int i=0;i<userDataList.size();i++){
                        userData = userDataList.get(i);
                        if(userData.getName().equals(profile_name)){
                           account_exists=true;
                            break;
                        }else{
                            account_exists=false;
                        }
                    }

                    if(account_exists){
                        Toast.makeText(SignIn_Form_Act.this, "Account Already Exist", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Creating ALert dialog untill profile is created
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignIn_Form_Act.this);
                        builder.setTitle("Please Wait");
                        builder.setMessage("Creating Profile.....").setCancelable(false);
                        // Not cancelable; it is dismissed in each success path, in the shared
                        // failure listener, and in the missing-picture case.
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        if (isphotoselected) {

                            // One listener serves both the upload and the download-URL request of
                            // both picture branches, so any failure closes the dialog and shows
                            // the exception message.
                            final OnFailureListener failed = new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    alertDialog.dismiss();
                                    Toast.makeText(SignIn_Form_Act.this, "Sign up failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            };
                            // User_ID is a fresh push() key generated on the client. It names both
                            // the storage folder and the database child, tying the image to the
                            // record.
                            UID = user.getUid();
                            User_ID = databaseReference.push().getKey();

                            if (is_camera== true) {

                                // The camera branch names the object after file.toString(), the
                                // full path of the temp file, while the gallery branch uses
                                // getFileName.
                                final StorageReference filetobeupload=storageReference.child("Images").child(User_ID).child(file.toString());

                                // The download URL is requested only after the upload succeeds,
                                // and the record is written only once that URL is known, so the
                                // stored imageUrl points at the uploaded object.
                                filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                        filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                // The final true goes with an uploaded picture; the
                                                // branch without a picked picture passes false with
                                                // the account photo URL.
                                                UserData signup_data = new UserData(profile_name, profile_phone, UserData.hash(profile_password), User_ID, UID,uri.toString(),true);

                                                // setValue is not awaited; the activity moves on to
                                                // HomeActivity right away.
                                                databaseReference.child("User Details").child(User_ID).setValue(signup_data);
                                                alertDialog.dismiss();
                                                // Login status is saved before HomeActivity starts,
                                                // and the same three values travel as intent extras.
                                                sharedPreference.WriteLoginStatus(profile_name, uri.toString(), User_ID);
                                                Intent intent = new Intent(SignIn_Form_Act.this, HomeActivity.class);
                                                intent.putExtra("User ID", profile_name);
                                                intent.putExtra("User Image", uri.toString());
                                                intent.putExtra("U_ID", User_ID);
                                                Toast.makeText(SignIn_Form_Act.this, "Account successfully created...", Toast.LENGTH_SHORT).show();
                                                startActivity(intent);
                                            }
                                        }).addOnFailureListener(failed);

                                    }
                                }).addOnFailureListener(failed);
                            } else if (is_gallery== true) {
                                // getFileName yields only an extension, so a JPEG from the gallery
                                // is stored as Images/<User_ID>/jpg.
                                final StorageReference filetobeupload = storageReference.child("Images").child(User_ID).child(getFileName(imageUri));
                                filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                        filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                UserData signup_data = new UserData(profile_name, profile_phone, UserData.hash(profile_password), User_ID, UID, uri.toString(),true);
                                                databaseReference.child("User Details").child(User_ID).setValue(signup_data);
                                                alertDialog.dismiss();
                                                sharedPreference.WriteLoginStatus(profile_name, uri.toString(), User_ID);
                                                Intent intent = new Intent(SignIn_Form_Act.this, HomeActivity.class);
                                                intent.putExtra("User ID", profile_name);
                                                intent.putExtra("User Image", uri.toString());
                                                intent.putExtra("U_ID", User_ID);
                                                Toast.makeText(SignIn_Form_Act.this, "Account successfully created...", Toast.LENGTH_SHORT).show();
                                                startActivity(intent);
                                            }
                                        }).addOnFailureListener(failed);
                                    }
                                }).addOnFailureListener(failed);
                            }

                        } else {
                            // With no picked picture, the account photo URL is the fallback; when
                            // that is null too, nothing is written and the user is asked to pick
                            // one.
                            if(photo_uri==null){
                                alertDialog.dismiss();
                                Toast.makeText(SignIn_Form_Act.this, "Please Select Profile Picture", Toast.LENGTH_SHORT).show();
                            }else {

                                UID = user.getUid();
                                User_ID = databaseReference.push().getKey();


                                UserData signup_data = new UserData(profile_name, profile_phone, UserData.hash(profile_password), User_ID, UID, photo_uri.toString(), false);
                                databaseReference.child("User Details").child(User_ID).setValue(signup_data);
                                alertDialog.dismiss();
                                sharedPreference.WriteLoginStatus(profile_name, photo_uri.toString(), User_ID);
                                Intent intent = new Intent(SignIn_Form_Act.this, HomeActivity.class);
                                intent.putExtra("User ID", profile_name);
                                intent.putExtra("User Image", photo_uri.toString());
                                intent.putExtra("U_ID", User_ID);
                                Toast.makeText(SignIn_Form_Act.this, "Account successfully created...", Toast.LENGTH_SHORT).show();
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    Toast.makeText(SignIn_Form_Act.this, "Please enter all fields!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    public void SelectPhoto(View view){
        select_type();
    }

    public void select_type()
    {
        // Choices are matched by label text in onClick, so these strings and the comparisons there
        // must stay identical.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(SignIn_Form_Act.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                if (items[which].equals("Take Photo"))
                {
                    userchoice="Take Photo";
                    // Hidden again by onActivityResult, by a denied permission, or by a failure to
                    // create the photo file.
                    progressBar.setVisibility(View.VISIBLE);
                    cameraIntent();
                }

                else if (items[which].equals("Choose from Gallery"))
                {
                    userchoice="Choose from Gallery";
                    progressBar.setVisibility(View.VISIBLE);
                    opengallery();
                }

               else if (items[which].equals("Cancel"))
                {
                    progressBar.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * The chooser result comes back to onActivityResult with request code PICK_IMAGE.
     */
    public void opengallery(){

        camera_or_gallery=true;
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(gallery, "Select Picture"), PICK_IMAGE);

    }


    public void cameraIntent()
    {
        // The camera opens once the permission is granted, from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            // Request code 2 is matched in onRequestPermissionsResult, which calls this method
            // again after a grant. Only CAMERA is checked here, though both permissions are
            // requested.
            this.requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
            return;
        }
        camera_or_gallery=false;
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            // The full-size photo is written to this file instead of being returned in the result
            // intent.
            file = CreatePhotoFile();
            if (file != null) {
                //saving path of image
                 filepath = file.getAbsolutePath();

                // The authority string must match the FileProvider declared for the app; the
                // content URI is what lets the camera app write into the file.
                cameraUri = FileProvider.getUriForFile(SignIn_Form_Act.this, "com.emp.movementplanner.fileprovider", file);
                // With EXTRA_OUTPUT set, the camera result intent may carry no data, which is why
                // the REQUEST_CAMERA branch of onActivityResult does not check it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SignIn_Form_Act.this, "Unable to Create Photo File", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is tested, which is CAMERA because it comes first in the requested
        // array.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraIntent();
        } else if (requestCode == 2) {
            // On denial the spinner shown by select_type is hidden, and the camera is not opened.
            progressBar.setVisibility(View.GONE);
        }
    }


    public File CreatePhotoFile()
    {
        File image = null;

        //creating file name from the current time
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The temp file goes into the shared public Pictures directory, not app-private storage.
        File storagedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        try
        {
            //create temporary  file
            image = File.createTempFile(timeStamp, ".jpg", storagedir);
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    public String getFileName(Uri uri){
        ContentResolver contentResolver =getContentResolver();
        MimeTypeMap mime= MimeTypeMap.getSingleton();
        // Returns just the extension for the URI's MIME type, for example "png" for image/png. It
        // is null when the resolver has no type or the map does not know it.
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A gallery result counts only when both the intent and its URI are present.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE && data!=null && data.getData()!=null) {
                isphotoselected=true;
                is_camera=false;
                is_gallery=true;
                is_select_photo = true;
                imageUri = data.getData();

                // Stored for reference; the gallery upload recomputes the name from imageUri
                // itself.
                filename=getFileName(imageUri);
                profile_image.setBackgroundResource(android.R.color.transparent);
                Glide.with(this).load(imageUri).listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(profile_image);
        }
        else if(requestCode==REQUEST_CAMERA && resultCode==RESULT_OK )
        {
            isphotoselected=true;
            is_camera=true;
            is_gallery=false;
            is_select_photo=true;
            imageUri = cameraUri;
            // Decodes the photo at full resolution from the saved absolute path for the preview.
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            profile_image.setBackgroundResource(android.R.color.transparent);
            profile_image.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            // Cancelled or unrelated results only hide the spinner; the flags stay as they were,
            // so an earlier selection still counts.
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the database callbacks once the activity is gone, so usersListener no longer
        // touches userDataList.
        myRef.removeEventListener(usersListener);
    }

    @Override
    public void onBackPressed() {
        // Back returns to SignUpActivity and finishes this screen, so it is not kept on the back
        // stack.
        Intent intent=new Intent(this,SignUpActivity.class);
        finish();
        startActivity(intent);
    }
}
