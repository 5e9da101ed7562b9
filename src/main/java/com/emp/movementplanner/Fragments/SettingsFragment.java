/*
 * Lets a user edit their profile stored at "User Details"/<User_Id>. get_user_data reads it once
 * to fill the name, phone and photo, select_type offers camera or gallery, and onActivityResult
 * records the picked image in imageUri together with the is_select_photo, is_camera and is_gallery
 * flags. The update button checks the fields, hashes the password and calls DoUpdate. DoUpdate
 * either rewrites the record at once, or first uploads the image to Firebase Storage and then
 * writes the record with its download URL. It depends on userData from the load, and its photo
 * path depends on the flags, imageUri and file set earlier.
 */
package com.emp.movementplanner.Fragments;

import static android.app.Activity.RESULT_OK;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.UserData;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import java.util.Date;
import java.util.Objects;

public class SettingsFragment extends Fragment {
   Button update_profile,upload_image;
   DatabaseReference databaseReference;
   EditText username,phone_number,passowrd;
   String User_Id;
    /**
     * imageUri is what gets uploaded; cameraUri is the content URI the camera writes into, and it
     * is copied to imageUri once a capture succeeds.
     */
    Uri imageUri, cameraUri;
    /**
     * Absolute path of the capture file, used to decode the preview bitmap.
     */
    String filepath;
    FirebaseStorage firebaseStorage;
    FirebaseDatabase database;
    UserData userData;
    ProgressBar update_image_loader;
    /**
     * The capture file; its toString() is also used as the storage object name for camera uploads.
     */
    File file;
    private StorageReference storageReference;
    ImageView photo;
    /**
     * Set together with exactly one of is_camera or is_gallery in onActivityResult; DoUpdate reads
     * them to choose its upload path.
     */
    boolean is_select_photo=false;
    boolean is_camera=false;
    String filename;
    boolean is_gallery=false;
    /**
     * Request codes that route results in onActivityResult; the camera permission request uses its
     * own code, 2.
     */
    private static final int PICK_IMAGE=100;
    private static final int REQUEST_CAMERA=101;
    String userchoice;
    public SettingsFragment() {
        database=FirebaseDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root= inflater.inflate(R.layout.fragment_settings, container, false);
        // Root storage reference; uploads go under Images/<user id>/.
        storageReference = FirebaseStorage.getInstance().getReference();
        firebaseStorage=FirebaseStorage.getInstance();

        //initialization
        username=root.findViewById(R.id.updated_name);
        phone_number=root.findViewById(R.id.updated_number);
        passowrd=root.findViewById(R.id.updated_pass);
        upload_image=root.findViewById(R.id.upload_user_image);
        update_profile=root.findViewById(R.id.update_profile);
        update_image_loader=root.findViewById(R.id.update_image_loader);
        photo=root.findViewById(R.id.update_image_placeholder);


        //getting data from the caller frag
        Bundle bundle=getArguments();
        if (bundle!=null){
            User_Id=bundle.getString("U_ID");

        }

        // Starts the one-time profile load; DoUpdate refuses to run until this has filled
        // userData.
        get_user_data();
        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select_type();
            }
        });

        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=username.getText().toString();
                String number=phone_number.getText().toString();
                String password=passowrd.getText().toString();

                // All three fields must be non-empty. The password is required even when only the
                // name or phone changes, because the record is rewritten with the hash of whatever
                // is typed here.
                if (!name.equals("") && !number.equals("") && ! password.equals("")){

                    // Only the hash reaches DoUpdate and the database.
                    DoUpdate(name,number,UserData.hash(password));

                }else {

                    Toast.makeText(getContext(),"Please Fill Fields....",Toast.LENGTH_SHORT).show();
                }

            }
        });
        setupBannerAds(root);
       return root;
    }

    //func for doing update
    public void DoUpdate(String name,String number,String pass){
        // Stops an update that comes before get_user_data has delivered the profile, or after the
        // load failed.
        if (userData == null) {
            Toast.makeText(getContext(), "Profile not loaded....", Toast.LENGTH_SHORT).show();
            return;
        }

        //only update image and this Upload is Manual By user has are passing Link coming from the Google and Fb profile to
        // the image and so does not required to Be Upload into our database
        if (is_select_photo!=false){

            //for loader to show
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Please Wait");

            builder.setMessage("Updating Profile.....").setCancelable(false);
            final AlertDialog alertDialog=builder.create();
            alertDialog.show();
            // Shared by every step of the upload chains: any failed delete, upload or URL lookup
            // closes the wait dialog and shows the error message. The toast uses an application
            // context instead of getContext(), which returns null once the fragment is detached.
            final OnFailureListener failed = new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    alertDialog.dismiss();
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Update failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            };
            //If Flag is is_camera meaning that user choose the Image From the Camera
            if (is_camera!=false){


                //if user choose to update the Photo which is coming from the  faacebook and google plus then it will create
                //the User database in the out Firebase

                if (userData.getIsfborgmail()==false){

                    // When getIsfborgmail() is false, the new file is uploaded and the stored
                    // image is left alone. In the else branch, the old image is first deleted
                    // through its URL, and the upload starts only after that delete succeeds.
                    final StorageReference filetobeupload;
                    // The object name is file.toString(), the capture file's full path, so the
                    // object sits at Images/<id>/<that path>.
                    filetobeupload = storageReference.child("Images").child(userData.getId()).child(file.toString());
                    filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            // The download URL exists only once the upload has completed, which is
                            // why the lookup is nested in the upload's success callback.
                            filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // The new record keeps the loaded id and auth id, stores the
                                    // download URL and always sets the last flag to true, so the
                                    // next photo update takes the delete-first branch.
                                    UserData userData=new UserData(name,number, pass,SettingsFragment.this.userData.getId(), SettingsFragment.this.userData.getAuth_id(),uri.toString(),true);
                                    // setValue replaces the whole record under User_Id, and the
                                    // success toast is shown without waiting for the write to
                                    // finish.
                                    FirebaseDatabase.getInstance().getReference().child("User Details").child(User_Id).setValue(userData);
                                    alertDialog.dismiss();
                                    Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();


                                }
                            }).addOnFailureListener(failed);
                        }
                    }).addOnFailureListener(failed);

                }else {

                    // getReferenceFromUrl resolves the stored download URL back to its storage
                    // object. If that delete fails, nothing is uploaded and the record stays
                    // unchanged.
                    firebaseStorage.getReferenceFromUrl(userData.getImage_URI()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            final StorageReference filetobeupload;
                            filetobeupload = storageReference.child("Images").child(userData.getId()).child(file.toString());
                            filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                    filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            UserData userData=new UserData(name,number, pass,SettingsFragment.this.userData.getId(), SettingsFragment.this.userData.getAuth_id(),uri.toString(),true);
                                            FirebaseDatabase.getInstance().getReference().child("User Details").child(User_Id).setValue(userData);
                                            alertDialog.dismiss();
                                            Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();

                                        }
                                    }).addOnFailureListener(failed);
                                }
                            }).addOnFailureListener(failed);

                        }
                    }).addOnFailureListener(failed);


                }
            } else if (is_gallery!=false) {



                if (userData.getIsfborgmail() == false) {
                    final StorageReference filetobeupload;
                    // For gallery picks the object name is getFileName(imageUri), which is only
                    // the extension for the MIME type, so an image/jpeg pick is stored as
                    // Images/<id>/jpg.
                    filetobeupload = storageReference.child("Images").child(userData.getId()).child(getFileName(imageUri));
                    filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    UserData userData=new UserData(name,number, pass,SettingsFragment.this.userData.getId(), SettingsFragment.this.userData.getAuth_id(),uri.toString(),true);
                                    FirebaseDatabase.getInstance().getReference().child("User Details").child(User_Id).setValue(userData);
                                    alertDialog.dismiss();
                                    Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();

                                }
                            }).addOnFailureListener(failed);
                        }
                    }).addOnFailureListener(failed);
                } else {

                    // Same delete-then-upload order as the camera branch, with the gallery naming.
                    firebaseStorage.getReferenceFromUrl(userData.getImage_URI()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {



                            final StorageReference filetobeupload;
                            filetobeupload = storageReference.child("Images").child(userData.getId()).child(getFileName(imageUri));
                            filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                    filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            UserData userData=new UserData(name,number, pass,SettingsFragment.this.userData.getId(), SettingsFragment.this.userData.getAuth_id(),uri.toString(),true);
                                            FirebaseDatabase.getInstance().getReference().child("User Details").child(User_Id).setValue(userData);
                                            alertDialog.dismiss();
                                            Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();

                                        }
                                    }).addOnFailureListener(failed);
                                }
                            }).addOnFailureListener(failed);

                        }
                    }).addOnFailureListener(failed);

                }


            }

        }

        //This else part is for User set to update the Name and does'nt want to update the Photo
        if (is_select_photo==false){

                // Without a new photo, the record is rewritten with the entered name, phone and
                // hashed password, while the loaded image URI and flag are kept as they were.
                UserData userData=new UserData(name,number,  pass,User_Id,this.userData.getAuth_id(),this.userData.getImage_URI(),this.userData.getIsfborgmail());
                FirebaseDatabase.getInstance().getReference().child("User Details").child(User_Id).setValue(userData);
                Toast.makeText(FacebookSdk.getApplicationContext(),"Successfully Updated",Toast.LENGTH_SHORT).show();
            }



    }

    //func for user detail
    public void get_user_data(){
        // Reads once rather than listening, so server changes made while the screen is open are
        // not shown.
        databaseReference=FirebaseDatabase.getInstance().getReference("User Details").child(User_Id);
        // The loader stays visible until Glide reports success or failure, or until the read is
        // cancelled.
        update_image_loader.setVisibility(View.VISIBLE);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The screen may have been left before the profile arrived.
                if (getContext() == null) {
                    return;
                }
                userData=snapshot.getValue(UserData.class);

                // The password is stored only as its hash, so the field is left for a new one.
                username.setText(userData.getName());
                phone_number.setText(userData.getPhone());

                // Both listener callbacks return false, so Glide still sets the loaded or error
                // drawable on the view itself; the callbacks only hide the loader.
                Glide.with(Objects.requireNonNull(getContext())).load(userData.getImage_URI()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        update_image_loader.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        update_image_loader.setVisibility(View.GONE);

                        return false;
                    }
                }).into(photo);


            }

            @Override
            public void onCancelled(DatabaseError error) {
                update_image_loader.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Profile not loaded....", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //dialog for selecting the Options for updating the Photo
    public void select_type(){

        // Choices are matched by their text, so the labels checked below must equal these strings.
        final CharSequence[] items = {"Take Photo",
                "Choose from Gallery",
                "Cancel"};
        //showing popup
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take Photo"))
                {
                    userchoice="Take Photo";
                    // The loader shown here is hidden later by onActivityResult, by a permission
                    // denial, or by a failed file creation.
                    update_image_loader.setVisibility(View.VISIBLE);
                    cameraIntent();

                }
                else if (items[item].equals("Choose from Gallery"))
                {
                    userchoice="Choose from Gallery";
                    update_image_loader.setVisibility(View.VISIBLE);
                    opengallery();

                }
                else if (items[item].equals("Cancel")) {
                    update_image_loader.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    //for opening the gallery
    public  void opengallery(){
        Intent gallery = new Intent();
        gallery.setType("image/*");
        //Getting the image From the Gallery
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        // Wrapping the intent in a chooser lets the user pick which app supplies the image; the
        // result comes back with PICK_IMAGE.
        startActivityForResult(Intent.createChooser(gallery, "Select Picture"),PICK_IMAGE);

    }

    //for opening the camera
    public void cameraIntent()
    {

        // Permission is requested only on API 23 and later, where runtime grants exist; on older
        // versions the grant from the manifest applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            //asking for the Wrtie permission from the user; the camera opens once it is granted
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},2 );
            // Returns without opening the camera; onRequestPermissionsResult calls cameraIntent
            // again once the grant arrives.
            return;
        }

        Intent takePictureIntent = new Intent();
        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // Goes on only when some app can handle the capture intent.
        if (takePictureIntent.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager()) != null) {

            file = CreatePhotoFile();

            // A FileProvider content URI is given to the camera instead of a raw file path, and
            // its authority string must match the provider declared in the manifest. With
            // EXTRA_OUTPUT set, the camera writes the full image into this file.
            if (file != null) {

                //getting the file path of the captured Image URL
                filepath=file.getAbsolutePath();

                //passing the image URI coming form the  camera of the device
                cameraUri = FileProvider.getUriForFile(getContext(),
                        "com.emp.movementplanner.fileprovider",
                        file);

                //telling the camera where to save the image
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

                //Request Code with an Integer Value for Fetching the URI
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);

            } else {
                update_image_loader.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Unable to Create Photo File", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the camera grant, decides whether to retry; the storage grant is
        // not checked. Other request codes are ignored here.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraIntent();
        } else if (requestCode == 2) {
            update_image_loader.setVisibility(View.GONE);
        }
    }

    //For creating the File
    public File CreatePhotoFile(){
        File image = null;

        // The timestamp becomes the file-name prefix. createTempFile appends generated characters
        // and ".jpg", so two captures in the same second still get distinct files.
        String time_stamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Files go to the shared public Pictures directory.
        File storage_Dir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        try {
            image=File.createTempFile( time_stamp,".jpg",storage_Dir);
        } catch (IOException e) {
            // On an IOException null is returned, and cameraIntent then shows "Unable to Create
            // Photo File".
            e.printStackTrace();
        }
        return image;
    }

    //getting the FileName
    public String getFileName(Uri uri) {
        ContentResolver contentResolver = Objects.requireNonNull(getActivity()).getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Returns only an extension, for example "png" for image/png. It is null when the resolver
        // reports no type or the type has no known extension.
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    //function for Fetching the Photo
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Result ok meaning that the User has not cancelled the Process
        if (resultCode == RESULT_OK && requestCode==PICK_IMAGE && data != null && data.getData() != null) {

            //flag
            is_select_photo=true;
            is_gallery=true;
            is_camera=false;
            //getting the Uri
            imageUri=data.getData();

            //getting the File Name
            filename=getFileName(imageUri);

            // Glide is bound to this fragment, so the load is dropped if the fragment is
            // destroyed.
            Glide.with(this).load(imageUri).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    update_image_loader.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    update_image_loader.setVisibility(View.GONE);

                    return false;
                }
            }).into(photo);

        }else if (requestCode == REQUEST_CAMERA && resultCode==RESULT_OK){

            // The image was written to the file given in EXTRA_OUTPUT, so the preview is decoded
            // from filepath, and imageUri takes the FileProvider URI handed to the camera.
            is_select_photo=true;
            is_camera=true;
            is_gallery=false;
            imageUri=cameraUri;


            //getting the file path first
            Bitmap bitmap= BitmapFactory.decodeFile(filepath);
            //bitmap that bitmap to imageview
            photo.setImageBitmap(bitmap);
            update_image_loader.setVisibility(View.GONE);

        }else {
            // Covers cancelled picks and captures; the photo flags keep their previous values.
            update_image_loader.setVisibility(View.GONE);


        }
    }

    //function for initialization and loading the ads
    public void setupBannerAds(View root) {
        // Nothing is set up when the fragment has no context.
        if (getContext() != null) {

            // Initializes the ads SDK with the app ID, then loads a banner into the AdView
            // declared in the layout.
            MobileAds.initialize(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = root.findViewById(R.id.adView);
            adView.loadAd(adRequest);

            AdView adView2=new AdView(getContext());
            adView2.setAdSize(AdSize.BANNER);
            adView2.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        }
    }
}
