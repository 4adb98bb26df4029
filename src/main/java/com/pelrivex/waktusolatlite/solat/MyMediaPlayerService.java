/*
 * Plays the azan for one prayer as a foreground service. onStartCommand gets the prayer name from
 * the START_WAKTU intent extra, or from the same key in the MyPrefsFile preferences when the
 * intent is null. It then decides whether sound is wanted and hands off to play. play picks a
 * custom audio file or one of three bundled clips and runs a single MediaPlayer held in a field.
 * It also posts an ongoing notification whose tap sends a broadcast to AzanBroadcastReceiverA.
 * When playback finishes or the service is destroyed, stop releases the player and ends the
 * service.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.pelrivex.waktusolatlite.AzanBroadcastReceiverA;
import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

import java.io.File;
import java.io.IOException;

public class MyMediaPlayerService extends Service {

    /**
     * START_WAKTU is both the intent extra key and the SharedPreferences key read when no intent
     * is given.
     */
    public static String START_PLAY = "com.pelrivex.waktusolatlite.solat.START_PLAY";
    public static String START_STOP = "com.pelrivex.waktusolatlite.solat.START_STOP";
    public static String START_WAKTU = "com.pelrivex.waktusolatlite.solat.START_WAKTU";
    public static String START_AZAN = "com.pelrivex.waktusolatlite.solat.START_AZAN";

    /**
     * Notification id passed to startForeground, so each playback reuses the same ongoing
     * notification slot.
     */
    private static int classID = 579;

    /**
     * Only one player is kept: play releases any earlier one before assigning a new instance, and
     * stop sets the field to null after release.
     */
    private MediaPlayer mediaPlayer = null;
    private SharedPreferences settings;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported, so null is returned.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Opened on the first start command and reused by later starts of the same instance.
        if(settings == null){
            settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        }

        try {

            if(intent != null){
                String waktu = intent.getStringExtra(START_WAKTU);
                // A false value here makes play return without playing anything or posting the
                // notification.
                boolean isAzan = Prefs.getAzan(settings,waktu);

                // Both strings are lower-cased before comparing, so case does not matter; only
                // Zohor on the day named jumaat is affected, and only when
                // preference_silent_friday is on.
                if(CariMasjidConstants.getDayName().toLowerCase().equals("jumaat") && waktu.toLowerCase().equals("zohor"))
                {
                    boolean azanFridayOff = settings.getBoolean("preference_silent_friday",false);
                    if(azanFridayOff){
                        isAzan = false;
                    }
                }

                play(waktu, isAzan);

            }else{
                if(settings != null){
                    // With no intent, the prayer name saved under START_WAKTU is used; the empty
                    // default means nothing is played.
                    String waktu = settings.getString(START_WAKTU, "");
                    boolean isAzan = Prefs.getAzan(settings,waktu);

                    if(CariMasjidConstants.getDayName().toLowerCase().equals("jumaat") && waktu.toLowerCase().equals("zohor"))
                    {
                        boolean azanFridayOff = settings.getBoolean("preference_silent_friday",false);
                        if(azanFridayOff){
                            isAzan = false;
                        }
                    }


                    if(!waktu.isEmpty())
                        play(waktu,isAzan);
                }

            }



        }catch(Exception e){
            // Any exception from reading settings, parsing the muazzin number or starting playback
            // is logged here, and the method still returns normally.
            e.printStackTrace();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // replay the azan.
        return START_NOT_STICKY;
    }

    private void play(String waktu, boolean isAzan){
        Intent openMainActivity = new Intent(this, AzanBroadcastReceiverA.class);
        // FLAG_ONE_SHOT allows this pending broadcast to be sent only once; request code 100
        // distinguishes it from other broadcast pending intents of this app.
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, 100, openMainActivity, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_action_play).setOngoing(true)
                .setContentTitle("Azan Player").setContentText("Tap here to STOP azan").setContentIntent(pendingSwitchIntent);


        if(isAzan){

            // Initial value only, since every branch below assigns azan. A title of Default
            // selects a bundled clip, and any other title selects the user's file at azanPath.
            Uri azan = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649");
            String azanTitle = settings.getString("azan_" + waktu + "_path_title", "Default");
            String azanPath = settings.getString("azan_" + waktu + "_path", "");
            String azanFull = Prefs.getAzanType(settings, waktu);
            int muazzin;
            // The muazzin choice is stored as a string; a non-numeric value throws
            // NumberFormatException, which onStartCommand catches, so nothing plays.
            muazzin = Integer.parseInt(Prefs.getMuazzin(settings, waktu));

            // Bundled clip choice: full_azan uses one clip for subuh and another for all other
            // prayers, and any other type uses the short clip. For example, subuh with full_azan
            // gets the subuh clip, and zohor with a short type gets the short clip.
            if(azanTitle.equals("Default")){
                if(azanFull.equals("full_azan")){
                    if(waktu.equals("subuh")) {
                        azan = getMuazzinSubuh(muazzin);
                    }
                    else{
                        azan = getMuazzin(muazzin);
                    }
                }
                else{
                    azan = getMuazzinShort(muazzin);
                }
            }
            else{
                //CHECK THE FILE EXIST OR NOT
                if(!azanPath.isEmpty()){

                    File f = new File(azanPath);
                    // A path that no longer names an existing regular file falls back to the same
                    // bundled-clip choice as the Default title.
                    if(f.exists() && f.isFile()){
                        azan = Uri.parse(azanPath);
                    }
                    else{
                        if(azanFull.equals("full_azan")){
                            if(waktu.equals("subuh")) {
                                azan = getMuazzinSubuh(muazzin);
                            }
                            else{
                                azan = getMuazzin(muazzin);
                            }
                        }
                        else{
                            azan = getMuazzinShort(muazzin);
                        }
                    }

                }
                else{
                    if(azanFull.equals("full_azan")){
                        if(waktu.equals("subuh")) {
                            azan = getMuazzinSubuh(muazzin);
                        }
                        else{
                            azan = getMuazzin(muazzin);
                        }
                    }
                    else{
                        azan = getMuazzinShort(muazzin);
                    }
                }
            }

            // A start that arrives while an azan still plays releases the earlier player first.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            // Routed to the music stream, so the media volume controls the azan.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {

                // Set the audio data source
                mediaPlayer.setDataSource(getApplicationContext(), azan);

                // Set the looping mode
                mediaPlayer.setLooping(false);

                // Set the wake mode
                mediaPlayer.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);

                // prepare() blocks until the source is ready. Failures in this block are only
                // logged, and execution still continues to start(); a file that cannot be read
                // or prepared is replaced by the bundled clip for this prayer and type.
                mediaPlayer.prepare();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                // MediaPlayer.create returns a player already prepared for the bundled clip, so
                // the start call below can use it directly.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), azanFull.equals("full_azan")
                        ? (waktu.equals("subuh") ? getMuazzinSubuh(muazzin) : getMuazzin(muazzin))
                        : getMuazzinShort(muazzin));
            }



            // On completion, CLOSE_AZAN is broadcast so other components learn that playback
            // ended, and then stop releases the player and stops the service.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sendBroadcast(new Intent("com.pelrivex.waktusolatlite.CLOSE_AZAN"));
                    stop();
                }
            });

            mediaPlayer.start();
            // Called after playback begins; the ongoing notification keeps the service in the
            // foreground while the azan plays.
            startForeground(classID, mBuilder.build());
        }

    }

    /**
     * Bundled short-azan clip, used whenever the stored type is not full_azan.
     */
    private Uri getMuazzinShort(int muazzin){
        Uri azan = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099648");
        return azan;
    }

    /**
     * Bundled full-azan clip, used for every prayer except subuh.
     */
    private Uri getMuazzin(int muazzin){
        Uri azan = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099649");
        return azan;
    }

    /**
     * Bundled full-azan clip, used only for subuh.
     */
    private Uri getMuazzinSubuh(int muazzin){
        Uri azan = Uri.parse("android.resource://com.pelrivex.waktusolatlite/2131099650");
        return azan;
    }

    private String toDisplayCase(String s) {

        final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized

        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        for (char c : s.toCharArray()) {
            c = (capNext)
                    ? Character.toUpperCase(c)
                    : Character.toLowerCase(c);

            sb.append(c);
            capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
        }
        return sb.toString();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player even when the system destroys the service before playback completes.
        stop();
    }

    // helper method to stop the player
    private void stop() {

        // stop, reset and release free the decoder and its wake lock. Setting the field to null
        // lets a repeat call skip this block, for example completion followed by onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }
        try{
            // stopSelf ends the started service, which leads to onDestroy calling stop again; the
            // null check above makes that second pass do nothing to the player.
            stopSelf();
        }catch(Exception x_x){

        }

    }
}
