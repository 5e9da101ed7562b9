/*
 * Lets the user add a car, or edit one, under "Car Details/<U_ID>/<car id>" in Firebase Realtime
 * Database, with its photo kept in Firebase Storage. The arguments decide the mode: a "key"
 * argument means edit, and set_car_data then loads that record into the form. The photo comes from
 * the camera or the gallery through select_type, and onActivityResult records the source in
 * is_camera, is_gallery and imageUri. On save, the photo is uploaded and its download URL fetched,
 * and only then is the CarData holding that URL written, so a new image link is stored only after
 * its upload succeeded.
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

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.CarData;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

    public class AddCarFragment extends Fragment  {

    /**
     * Request code for the gallery chooser, matched in onActivityResult. The camera uses
     * REQUEST_CAMERA, and the permission request uses the literal 2.
     */
    private static final int PICK_IMAGE = 100;
    private static final int REQUEST_CAMERA = 101;
    private InterstitialAd mInterstitialAd;
    /**
     * CarID is the edited car's key from the arguments and is null in add mode. Car_ID holds the
     * key generated for a new car at save time. U_ID names the user node that both keys live
     * under.
     */
    String CarID,U_ID,Car_ID;
    EditText car_name,car_mileage,car_model;
    Button add_car,add_picture;
    ImageView imageView;
    ProgressBar progressBar;
    boolean camera_or_gallery=false;
    /**
     * is_select_photo gates add mode, which refuses to save without a photo. is_camera and
     * is_gallery choose the upload branch and are set as a pair by onActivityResult, so at most
     * one of them is true.
     */
    boolean is_select_photo = false,is_camera =false,is_gallery=false,iseditdetails=false;
    /**
     * Set by any successful pick. In edit mode it decides between a plain record write and an
     * upload that replaces the old image.
     */
    boolean newpicadded = false;
    /**
     * cameraUri is the FileProvider URI handed to the camera before capture. imageUri is what gets
     * uploaded; it is copied from cameraUri or taken from the gallery result, and only on
     * RESULT_OK.
     */
    Uri imageUri, cameraUri;
    String userchoice;
    File file;
    String filepath;
    String filename;
    /**
     * The record loaded by set_car_data in edit mode. Its CarID and ImageLink are reused when
     * saving, so the edit path refuses to save while this is null.
     */
    CarData carData;

    DatabaseReference databaseReference;
    private StorageReference storageReference;
    FirebaseStorage firebaseStorage;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_addcar,container,false);
       progressBar = view.findViewById(R.id.image_loader);
        firebaseStorage = FirebaseStorage.getInstance();
        //Get Car Data Through Bundle
        Bundle bundle = getArguments();
        if (bundle !=null) {
            // The "key" argument is the car's database key, and its presence alone selects edit
            // mode.
            CarID = bundle.getString("key");
            U_ID = bundle.getString("U_ID");

            if (CarID==null) {
                iseditdetails=false;
            } else {
                iseditdetails=true;
            }
        }

        if (iseditdetails) {
            progressBar.setVisibility(View.VISIBLE);
            // The record arrives in a later callback, after the fields below have been looked up,
            // so that callback can fill them.
            set_car_data();
        }

        car_name = view.findViewById(R.id.name);
        car_mileage = view.findViewById(R.id.mileage);
        car_model = view.findViewById(R.id.model);
        add_car = view.findViewById(R.id.addcar);
        add_picture = view.findViewById(R.id.upload_image);
        imageView = view.findViewById(R.id.image_placeholder);

        ///Firebase Stuff
        storageReference = FirebaseStorage.getInstance().getReference();
        // Runs after set_car_data, which pointed databaseReference at the single car node, and
        // puts it back at the root that the save paths build from. Moving this line above the
        // set_car_data call would make saves write below the car node.
        databaseReference = FirebaseDatabase.getInstance().getReference();

        //Add Car Button
        add_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String t_name = car_name.getText().toString();
                final String t_mileage = car_mileage.getText().toString();
                final String t_model = car_model.getText().toString();

                if (!iseditdetails){
                    // Only empty strings are rejected. A photo must have been picked first.
                    if (!t_name.equals("") && !t_mileage.equals("") && !t_model.equals("") && is_select_photo ) {

                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                        dialogBuilder.setTitle("Please Wait");
                        dialogBuilder.setMessage("Adding Data.....").setCancelable(false);
                        final AlertDialog alertDialog = dialogBuilder.create();
                        // The dialog cannot be cancelled. It is dismissed in the innermost
                        // success callback, after the record is written, or when a step fails.
                        alertDialog.show();

                        // push().getKey() makes a new unique key on the client without writing
                        // anything. The key names both the Storage folder and the database node of
                        // the new car.
                        Car_ID = databaseReference.push().getKey();

                        if (is_camera) {
                            // The object's name below CarData/<Car_ID> is built from the temp
                            // file's absolute path string.
                            final StorageReference filetobeupload = storageReference.child("CarData").child(Car_ID).child(file.toString());
                            filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // The download URL is requested only after the upload has
                                    // finished, and the record is written inside its callback, so
                                    // the stored ImageLink points at an uploaded object.
                                    filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {

                                            CarData carData = new CarData(t_name,t_model,Car_ID,uri.toString(),t_mileage);
                                            databaseReference.child("Car Details").child(U_ID).child(Car_ID).setValue(carData);
                                            alertDialog.dismiss();
                                            Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Added", Toast.LENGTH_SHORT).show();

                                        }
                                    }).addOnFailureListener(failed(alertDialog));
                                }
                            }).addOnFailureListener(failed(alertDialog));

                        } else if (is_gallery) {

                            // getFileName returns only an extension, so a JPEG pick is stored as
                            // CarData/<Car_ID>/jpg.
                            final StorageReference filetobeupload = storageReference.child("CarData").child(Car_ID).child(getFileName(imageUri));
                            filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {

                                            CarData carData = new CarData(t_name,t_model,Car_ID,uri.toString(),t_mileage);
                                            databaseReference.child("Car Details").child(U_ID).child(Car_ID).setValue(carData);
                                            alertDialog.dismiss();
                                            Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Added", Toast.LENGTH_SHORT).show();

                                        }
                                    }).addOnFailureListener(failed(alertDialog));
                                }
                            }).addOnFailureListener(failed(alertDialog));
                        }

                    } else {
                        Toast.makeText(getContext(), "Please Added Fields First....", Toast.LENGTH_SHORT).show();
                    }
                } else if (iseditdetails) {
                    // Edit mode does not require a new photo, but needs the record set_car_data reads.
                    if (carData == null) {
                        Toast.makeText(getContext(), "Car Details not loaded....", Toast.LENGTH_SHORT).show();
                    } else if (!t_name.equals("") && !t_mileage.equals("") && !t_model.equals("") ) {

                        if (!newpicadded) {
                            // With no new photo, the record is rewritten from the form, keeping
                            // the loaded CarID and ImageLink. setValue replaces the whole node
                            // with this object.
                            CarData carData = new CarData(t_name,t_model,AddCarFragment.this.carData.CarID(),AddCarFragment.this.carData.ImageLink(),t_mileage);
                            databaseReference.child("Car Details").child(U_ID).child(CarID).setValue(carData);
                            Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();

                        } else if (newpicadded) {

                            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                            dialogBuilder.setTitle("Please Wait");
                            dialogBuilder.setMessage("Updating Record.....").setCancelable(false);
                            final AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();

                            if (is_camera) {

                                // The old image is located from its stored download URL. It is
                                // deleted once the record links the new image, unless the upload
                                // replaced it under the same name.
                                final StorageReference photoRef = firebaseStorage.getReferenceFromUrl(AddCarFragment.this.carData.ImageLink());

                                // Uses the existing record's key (CarID from the arguments), so
                                // the new image lands in that car's folder.
                                final StorageReference filetobeupload = storageReference.child("CarData").child(CarID).child(file.toString());
                                filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {

                                                CarData carData = new CarData(t_name,t_model,AddCarFragment.this.carData.CarID() ,uri.toString(),t_mileage);
                                                databaseReference.child("Car Details").child(U_ID).child(CarID).setValue(carData);
                                                // For example, a gallery JPEG replacing a gallery
                                                // JPEG uploads to CarData/<CarID>/jpg again; the
                                                // paths match, and deleting would remove the new
                                                // image. A PNG replacing it goes to .../png, so the
                                                // old jpg is deleted. The result of the delete is
                                                // not awaited.
                                                if (!photoRef.getPath().equals(filetobeupload.getPath())) {
                                                    photoRef.delete();
                                                }
                                                alertDialog.dismiss();
                                                Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();

                                            }
                                        }).addOnFailureListener(failed(alertDialog));
                                    }
                                }).addOnFailureListener(failed(alertDialog));

                            } else if (is_gallery) {

                                // getReferenceFromUrl parses the stored download URL, and this
                                // happens before the upload starts.
                                final StorageReference photoRef = firebaseStorage.getReferenceFromUrl(AddCarFragment.this.carData.ImageLink());

                                final StorageReference filetobeupload = storageReference.child("CarData").child(CarID).child(getFileName(imageUri));
                                filetobeupload.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        filetobeupload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {

                                                CarData carData = new CarData(t_name,t_model,AddCarFragment.this.carData.CarID(),uri.toString(),t_mileage);
                                                databaseReference.child("Car Details").child(U_ID).child(CarID).setValue(carData);
                                                // Same path comparison as the camera branch: an
                                                // upload that overwrote the old object must not be
                                                // deleted.
                                                if (!photoRef.getPath().equals(filetobeupload.getPath())) {
                                                    photoRef.delete();
                                                }
                                                alertDialog.dismiss();
                                                Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated", Toast.LENGTH_SHORT).show();

                                            }
                                        }).addOnFailureListener(failed(alertDialog));
                                    }
                                }).addOnFailureListener(failed(alertDialog));

                            }
                        }

                    } else {
                        Toast.makeText(getContext(), "Please Added Fields First....", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        //Add Picture Button
        add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_type();
            }
        });

        setupBannerAds(view);

        return view;
    }

    public void set_car_data(){

        // Reassigns the shared field to this car's node. onCreateView later resets it to the root.
        databaseReference = FirebaseDatabase.getInstance().getReference("Car Details").child(U_ID).child(CarID);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the snapshot onto CarData, and a missing node gives null.
                carData = dataSnapshot.getValue(CarData.class);
                // The screen may have been left, or the car removed, before the record arrived.
                if (carData == null || getContext() == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // The listener hides the loader whether the image loads or fails. Returning false
                // lets Glide still set the image or its error on imageView.
                Glide.with(Objects.requireNonNull(getContext())).load(carData.ImageLink()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(imageView);
                // The text fields are filled at once, without waiting for the image.
                car_name.setText(carData.Car_Name());
                car_mileage.setText(carData.Mileage());
                car_model.setText(carData.Model());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Car Details not loaded....", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the wait dialog of a save and tells the user when one of its Storage steps fails.
     */
    OnFailureListener failed(final AlertDialog alertDialog) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                alertDialog.dismiss();
                Toast.makeText(FacebookSdk.getApplicationContext(), "Saving failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void select_type() {

        // The choices are matched by their text in the click handler, so changing a label means
        // changing it in both places.
        final CharSequence[] items = {"Take Photo","Choose from Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(items[which].equals("Take Photo")){
                    userchoice = "Take Photo";
                    // The loader stays up while the picker or camera is open. It is hidden in
                    // onActivityResult, or in onRequestPermissionsResult when permission is
                    // denied.
                    progressBar.setVisibility(View.VISIBLE);
                    cameraIntent();
                }
                else if(items[which].equals("Choose from Gallery")){
                    userchoice = "Choose from Gallery";
                    progressBar.setVisibility(View.VISIBLE);
                    opengallery();
                }
                else if(items[which].equals("Cancel")){
                    progressBar.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void opengallery () {
        camera_or_gallery=true;

        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(gallery,"Select Picture"),PICK_IMAGE);
    }

    public void cameraIntent(){

            // The camera opens once the permission is granted, from onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                // Both permissions are requested together under request code 2, but on return only
                // the CAMERA result, the first entry, is checked.
                String[] permission = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permission,2);
                return;
            }

            camera_or_gallery = false;
            Intent camera = new Intent();
            camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can take photos, and in that case no file
            // is created.
            if (camera.resolveActivity(Objects.requireNonNull(getActivity()).getPackageManager())!=null) {
                file = CreatePhotoFile();
                if (file!=null) {
                    filepath= file.getAbsolutePath();
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws. The camera app writes the full-size photo through this
                    // URI.
                    cameraUri = FileProvider.getUriForFile(getContext(),"com.emp.movementplanner.fileprovider",file);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
                    startActivityForResult(camera,REQUEST_CAMERA);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to Create Photo File", Toast.LENGTH_SHORT).show();
                }
            }
        }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] belongs to CAMERA, the first permission requested. A grant re-enters
        // cameraIntent, whose permission check now passes.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraIntent();
        } else if (requestCode == 2) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates an empty .jpg in the public Pictures directory. Its name is the timestamp prefix, a
     * random part and ".jpg". Returns null if creation fails, in which case cameraIntent starts
     * nothing and says so.
     */
    public File CreatePhotoFile(){

        File image = null;
        // The 15-character timestamp meets createTempFile's minimum prefix length of three.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storagedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
           image =  File.createTempFile(timeStamp,".jpg",storagedir);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    public String getFileName(Uri uri) {
        ContentResolver contentResolver = Objects.requireNonNull(getActivity()).getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Returns an extension, not a name: a content type of image/jpeg maps to "jpg". An unknown
        // type yields null.
        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery result carries the picked URI in data. A cancel, or a result with no URI,
        // falls through to the last branch.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE && data!=null && data.getData()!=null){

            newpicadded = true;
            is_camera = false;
            is_gallery = true;
            is_select_photo = true;
            imageUri = data.getData();
            filename = getFileName(imageUri);
            Glide.with(this).load(imageUri).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);

        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

            newpicadded = true;
            is_camera = true;
            is_gallery = false;
            is_select_photo = true;
            imageUri = cameraUri;
            // Decodes the full-size photo from the path saved in cameraIntent, for the preview.
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);

        } else {
            // On cancel or any other result, only the progress bar is reset. Flags and imageUri
            // keep the previous selection, as the camera's file is only taken on RESULT_OK.
            progressBar.setVisibility(View.GONE);
        }
    }

        public void setupBannerAds(View view) {

            // Skipped when the fragment is detached and has no context.
            if (getContext()!=null) {

                MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = view.findViewById(R.id.adView);
                // Loads a banner into the adView declared in fragment_addcar.
                adView.loadAd(adRequest);

                AdView mAdView = new AdView(getContext());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }
        }
}
