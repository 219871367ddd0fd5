/*
 * Keeps process-wide static state that screens use to hand lists and selected entries to one
 * another, plus the helpers those screens share: gating actions on stored module codes, converting
 * date strings by a numeric type, validating and formatting RUT numbers, checking connectivity,
 * scaling and rotating bitmaps, and building filter query strings. Offline work is pushed by
 * sync(), which refreshes two template lists, calls syncSupervisions for supervisions and for
 * evaluations, calls syncFavs, and then posts one combined participants-and-sessions body. Each
 * step reads queues of ':'-separated keys from the "ligup.preferences" store and deletes entries
 * when the server accepts them. Every Retrofit adapter built here uses requestInterceptor, which
 * reads the static version field at request time, and the sync paths need userLogin set for its
 * token and id. getModuleStatus calls checkDate, which rewrites the stored last-seen time on each
 * successful check.
 */
package com.example.ligup.ligup.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.example.ligup.ligup.models.entities.headers.FollowHeader;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionBaseResponseHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionTemplateHeader;
import com.example.ligup.ligup.models.entities.headers.SyncHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityAttendanceEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityModuleEntry;
import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTicketEntry;
import com.example.ligup.ligup.models.entities.objects.AlbumEntry;
import com.example.ligup.ligup.models.entities.objects.AlbumPhotosEntry;
import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;
import com.example.ligup.ligup.models.entities.objects.ComplexEntry;
import com.example.ligup.ligup.models.entities.objects.ComplexFacilityEntry;
import com.example.ligup.ligup.models.entities.objects.ComplexRentTimeTagMemory;
import com.example.ligup.ligup.models.entities.objects.CustomersEntry;
import com.example.ligup.ligup.models.entities.objects.DelegationMemory;
import com.example.ligup.ligup.models.entities.objects.EditableMessagesSyncMemory;
import com.example.ligup.ligup.models.entities.objects.EvaluationFormsMemory;
import com.example.ligup.ligup.models.entities.objects.EventGroupMemory;
import com.example.ligup.ligup.models.entities.objects.FilterEntry;
import com.example.ligup.ligup.models.entities.objects.FilterOptionEntry;
import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;
import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;
import com.example.ligup.ligup.models.entities.objects.MapItemMemory;
import com.example.ligup.ligup.models.entities.objects.MessageMemory;
import com.example.ligup.ligup.models.entities.objects.NewsEntry;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.PermissionEntry;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.models.entities.objects.QuestionMemory;
import com.example.ligup.ligup.models.entities.objects.QuestionParticipantCreateMemory;
import com.example.ligup.ligup.models.entities.objects.SectionEntry;
import com.example.ligup.ligup.models.entities.objects.SimpleResponseOneMessageMemory;
import com.example.ligup.ligup.models.entities.objects.SportActionMemory;
import com.example.ligup.ligup.models.entities.objects.SportMacroActionMemory;
import com.example.ligup.ligup.models.entities.objects.SportMemory;
import com.example.ligup.ligup.models.entities.objects.SqueduleGroupMemory;
import com.example.ligup.ligup.models.entities.objects.SqueduleMemory;
import com.example.ligup.ligup.models.entities.objects.StageMemory;
import com.example.ligup.ligup.models.entities.objects.StatisticMemory;
import com.example.ligup.ligup.models.entities.objects.SubSetsMemory;
import com.example.ligup.ligup.models.entities.objects.SupervisionMemory;
import com.example.ligup.ligup.models.entities.objects.TeamEntry;
import com.example.ligup.ligup.models.entities.objects.TemplateSportMemory;
import com.example.ligup.ligup.models.entities.objects.TermsConditionsMemory;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.models.entities.objects.VideosEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.FragmentActivitySupervisions;
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;
import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Every member is static, so each field below is one shared slot for the whole process: a screen
 * stores a list or selection here and a later screen reads it, and the value stays until someone
 * overwrites it or the process ends. Fields without an initializer start as null and must be
 * assigned before they are read.
 */
public class Util {
    //lista de categorias, deportes y rutas de guias para las sedes.
    public static List<MapItemMemory> mapItemMemories;
    public static List<MapItemMemory> clusterMapItemMemories;
    public static MapItemMemory mapItemMemory;
    public static ComplexEntry complexEntry;
    public static List<MessageMemory> messageMemories;
    public static MessageMemory messageMemory;
    public static List<ComplexEntry> complexMemories;
    public static boolean qrFlag = false;
    /**
     * Created empty at class load, so readers can iterate it without a null check; the list is
     * filled by callers, not by any method in this class.
     */
    public static List<ActivityEntry> activityListMemories = new ArrayList<>();
    /**
     * A primitive boolean, so it starts as false, unlike the reference fields around it, which
     * start as null.
     */
    public static boolean loadMoreActivityList;


    /**
     * Decides whether the action guarded by a module key may run, reading the key's code from the
     * "ligup.configurations" store. With no stored code the action is allowed. With a code it
     * first calls checkDate and refuses if the device clock is not later than the last recorded
     * time. Then code "2" (disabled), "3" (update needed) and "4" (in development) refuse with a
     * message, while "1" or any other value allows. accion is inserted into the message text.
     */
    public static Boolean getModuleStatus(final String code, final Context context, String accion, TextView tvTexto){
        SharedPreferences sharedPref = context.getSharedPreferences("ligup.configurations", Context.MODE_PRIVATE);
        String codigo;
        // The lookup and the null test share one line; codigo keeps the stored string for the
        // comparisons below.
        if((codigo = sharedPref.getString(code,null))!=null) {
            // Only checked when a code exists. On success checkDate also saves the current time as
            // the new last-seen moment, so each call moves that mark forward.
            if(!checkDate(context)){
                // A null tvTexto means there is no inline place for text, so a modal dialog built
                // on context is shown; otherwise the same text goes into the view and nothing pops
                // up.
                if(tvTexto==null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                // The listener does nothing; the framework dismisses the dialog
                                // when a button is clicked, so Ok only closes it.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    tvTexto.setText("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?");
                }
                return false;
            }
            // Codes are compared as exact strings, so "02" or " 2" matches none of the branches
            // and falls through to the final return true.
            if (codigo.equals("2")) {
                String message = "Por los momentos la acción "+accion+" se encuentra deshabilitada, disculpe los inconvenientes he intente nuevamente más tarde";
                if(tvTexto==null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Acción deshabilitada")
                            .setMessage(message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    tvTexto.setText(message);
                }
                return false;
            } else if (codigo.equals("3")) {
                String mensaje = "Es necesario una actualización de la ultima versión de esta aplicación para poder hacer uso de "+accion;
                if(tvTexto==null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Actualización Requerida")
                            .setMessage(mensaje)
                            .setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                                // Opens the store entry for this app's own package name: first
                                // through the market: URI, and, if no app handles that
                                // (ActivityNotFoundException), the same entry as a web page.
                                public void onClick(DialogInterface dialog, int which) {
                                    final String appPackageName = context.getPackageName();
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            })
                            .setNegativeButton("Despues", new DialogInterface.OnClickListener() {
                                // Later only closes the dialog; the method has already returned
                                // false, so the action stays blocked for this call.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    tvTexto.setText(mensaje);
                }
                return false;
            } else if (codigo.equals("4")) {
                // Code "4" always shows a dialog, even when tvTexto was given, so callers that
                // expect inline text still get a popup here.
                new AlertDialog.Builder(context)
                        .setTitle("Acción en construcción")
                        .setMessage(accion+" en desarrollo, proximamente disponible en siguientes versiones")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }else if (codigo.equals("1")) {
                return true;
            }
        }
        // Reached when the key is absent or holds a value other than "1" to "4"; both cases allow
        // the action.
        return true;
    }
    //funcion para convertir los formatos de fechas
    public static String convertDateFormater(String date, int formaterType){
        SimpleDateFormat formaterSimple;
        Date dateObject;
        // Type 1: "2018-10-28 13:30:00" becomes "28 octubre 2018". The time part must be present
        // for the parse to succeed, but the output drops it.
        if(formaterType==1){  // convertir formato fecha de yyyy-MM-dd HH:mm:ss a dd MMMM yyyy
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                // The parser is lenient by default, so out-of-range fields roll over instead of
                // failing: "2018-13-01 00:00:00" is read as 1 January 2019.
                // DateFormat.parse(String) also ignores trailing text after a full match.
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            // A new formatter is built for the output; the es-ES locale gives lowercase Spanish
            // month names such as "octubre".
            formaterSimple = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==2){  // convertir formato fecha de L,M,X,J,V,S,D a Lunes,Martes,Miercoles,Jueves,Viernes,Sabado,Domingo
            // Type 2 expands the one-letter weekday codes that type 12 produces; "X" stands for
            // Wednesday so that it does not clash with "M" for Tuesday.
            switch (date) {
                case "L":
                    return "Lunes";
                case "M":
                    return "Martes";
                case "X":
                    return "Miercoles";
                case "J":
                    return "Jueves";
                case "V":
                    return "Viernes";
                case "S":
                    return "Sabado";
                case "D":
                    return "Domingo";
                default:
                    return date;
            }
        }else if(formaterType==3){  // convertir formato fecha de yyyy-MM-dd HH:mm:ss a numero del dia d
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("d", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==4){  // convertir formato fecha de HH:mm:ss a HH:mm
            formaterSimple = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==5){  //formato 2018-01-01 a 01 - enero - 2018
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd - MMMM - yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==6){  // convertir formato fecha de yyyy-MM-dd HH:mm:ss Z a yyyy-MM-dd HH:mm:ss
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==7){  // convertir formato 2018-10-28 a 28 octubre 2018
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==8){  // convertir formato 28 Octubre 2018 a 28/10/2018
            formaterSimple = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==9){  // convertir formato 2018-10-28 a 28/10/2018
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==10){  // convertir formato 28/10/2018 a 28 Octubre 2018
            formaterSimple = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==11){  // convertir fecha de 2018-08-01 21:00:00 a 01/08/2018
            formaterSimple=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==12){ // convertir fecha 25/09/2018 a L,M,X,J,V,S,D
            formaterSimple=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            // Day names are taken in English, as the cases list them, whatever the device
            // language. Example: 25/09/2018 gives "Tue", so "M".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
            String dateScraper = simpleDateFormat.format(dateObject);
            switch (dateScraper) {
                case "Mon":
                    return "L";
                case "Tue":
                    return "M";
                case "Wed":
                    return "X";
                case "Thu":
                    return "J";
                case "Fri":
                    return "V";
                case "Sat":
                    return "S";
                case "Sun":
                    return "D";
                default:
                    return date;
            }
        }else if(formaterType==13){  // convertir fecha de 2018-10-25 13:30:00 a 25 octubre 2018
            formaterSimple=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if (formaterType == 14) {  // convertir fecha de 2018-08-01 21:00:00 a 01/08/2018
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            } catch (Exception e) {
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==15){  // convetir fecha 20/11/2018 a (MMM) Nov
            formaterSimple=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("MMM", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==16){  // convetir fecha 20/11/2018 a (MMM) Nov
            formaterSimple=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("MMM", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==17){  // convertir fecha de 24/12/2018 a 24
            formaterSimple=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==18){  // convertir fecha de 03/02/2018 a 2018-02-03
            formaterSimple=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==19){  // convertir fecha de 2018-11-20 12:00:00 a 12:00 PM
            formaterSimple=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject= formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("hh:mm a", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==20){  // convertir formato yyyy-MM-dd HH:mm:ss a dd MMMM hh:mm a
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd MMMM hh:mm a", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        } else if (formaterType == 21) {  // convertir formato from_yyyyMMdd_HHmmss to_yyyy-MM-dd HH:mm:ss
            formaterSimple = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            } catch (Exception e) {
                return "";
            }
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        } else if (formaterType == 22) {  // convertir formato from_yyyy-MM-dd HH:mm:ss to_yyyyMMdd_HHmmss
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            } catch (Exception e) {
                return "";
            }
            formaterSimple = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        } else if (formaterType == 23) {  // convertir formato L,M,X,J,V,S,D a Lu,Ma,Mi,Ju,Vi,Sa,Do
            switch (date) {
                case "L":
                    return "Lu";
                case "M":
                    return "Ma";
                case "X":
                    return "Mi";
                case "J":
                    return "Ju";
                case "V":
                    return "Vi";
                case "S":
                    return "Sa";
                case "D":
                    return "Do";
                default:
                    return date;
            }
        }else if(formaterType==24){  // convertir fecha de 2018-01-22 a 22/01/2018
            formaterSimple=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==25){ // convertir fecha 25/09/2018 a Lun,Mar,Mie,Jue,Vie,Sab,Dom
            formaterSimple=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            // Same weekday lookup as type 12, but with three-letter Spanish abbreviations.
            // 25/09/2018 gives "Mar".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
            String dateScraper = simpleDateFormat.format(dateObject);
            switch (dateScraper) {
                case "Mon":
                    return "Lun";
                case "Tue":
                    return "Mar";
                case "Wed":
                    return "Mie";
                case "Thu":
                    return "Jue";
                case "Fri":
                    return "Vie";
                case "Sat":
                    return "Sab";
                case "Sun":
                    return "Dom";
                default:
                    return date;
            }
        } else if (formaterType == 26) {  // convertir formato 2018-11-01 00:00:00 hacia 01 Nov
            formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                dateObject = formaterSimple.parse(date);
            } catch (Exception e) {
                return "";
            }
            formaterSimple = new SimpleDateFormat("dd MMM", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }else if(formaterType==27){  // convertir fecha de 12:00 PM a 12:00
            formaterSimple=new SimpleDateFormat("hh:mm a", Locale.getDefault());
            try {
                dateObject= formaterSimple.parse(date);
            }catch (Exception e){
                return "";
            }
            formaterSimple = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));
            return formaterSimple.format(dateObject);
        }
        // Any formaterType outside 1 to 27, such as 0, lands here and yields an empty string, the
        // same value a parse failure gives.
        return "";
    }

    /**
     * Created at class load, so each of these holders starts as one shared instance rather than
     * null.
     */
    public static EvaluationFormsMemory evaluationFormsMemory = new EvaluationFormsMemory();
    public static TemplateSportMemory templateSportMemory = new TemplateSportMemory();
    public static SportMacroActionMemory sportMacroActionMemory = new SportMacroActionMemory();
    public static SportActionMemory sportActionMemory = new SportActionMemory();

    public static SqueduleMemory squeduleMemoryTeams = new SqueduleMemory();

    public static boolean myActivities;
    public static boolean isFromFavorite = false;
    public static boolean isFromFavoriteAthlete = false;
    /**
     * final fixes the list reference, not its content: callers must clear and refill this list
     * rather than assign a new one.
     */
    public final static List<NewsEntry> newsBannerMemories = new ArrayList<>();
    public static NewsEntry newsEntry;
    //lista de videos
    public static List<VideosEntry> videosMemories = new ArrayList<>();

    public static List<AlbumEntry> albumMemories;
    public static AlbumEntry albumEntry;

    public static List<AlbumPhotosEntry> albumPhotosEntries;
    public static AlbumPhotosEntry albumPhotosEntry;

    public static List<AlbumPhotosEntry> albumPhotosEntryList;
    public static boolean isAlbumPhotosEntriesCalled = false;

    /**
     * A primitive int, so it starts at 0 rather than null.
     */
    public static int positionPhoto;

    public static int refreshData = 0;

    public static List<ActivitySessionEntry> sessionMemories;//lista de sesiones

    /**
     * Starts as an empty string rather than null, so equals checks against it need no null guard;
     * the other string fields set to "" below behave the same way.
     */
    public static String findParticipantNextView = "";

    //vista principal de sedes en rentas
    public static List<SubSetsMemory> subSetsMemories = new ArrayList<>();
    public static ComplexFacilityEntry complexFacilityEntry;
    public static ComplexRentTimeTagMemory selectedComplexRentTimeTagMemory;
    public static List<FilterPlacementMemoryEntry> selectedFilter;

    public static List<ActivityAttendanceEntry> assistanceMemories;//lista de asistentes

    public static ActivityAttendanceEntry activityAttendanceEntry;//atributo que dce asistentes(onClick desde la lista de actividades)

    public static String totalOfAssistance;//lista de total de asistencia que se obtiene desde una actividad
    /**
     * Starts true, unlike the other flags here.
     */
    public static boolean assistanceChanged= true;

    public static List<SportMemory> delegationSports = new ArrayList<>();
    public static SportMemory delegationSportSelected = new SportMemory();
    //listado de fases del torneo
    public static List<StageMemory> stageMemories = new ArrayList<>();
    public static StageMemory stageMemory = new StageMemory();
    public static StageMemory stagePhaseMemory = new StageMemory();

    public static List<SportMemory> sportMemories = new ArrayList<>();
    public static UserEntry userLogin;
    /**
     * Attached to every RestAdapter built in this class. Each request gets four headers: OS, the
     * Android release with the API level in parentheses (for example "9(28)"),
     * Constants.customer_id and Util.version. The values are read when each request is made, so a
     * version assigned after the adapter is built is still sent; until it is assigned, the header
     * carries an empty string.
     */
    public static final RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("OS", "Android");
            request.addHeader("os_version", Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");
            request.addHeader("customer_id", Constants.customer_id);
            request.addHeader("version", Util.version);
        }
    };

    /**
     * Returns a fixed literal; it neither reads nor sets the version field that requestInterceptor
     * sends.
     */
    public static String getVersion(){
        return "7.1.2";
    }

    /**
     * Each permission holder starts as a fresh instance, so screens can read it before any
     * permissions are loaded.
     */
    public static PermissionEntry participantPermissions = new PermissionEntry();
    public static PermissionEntry sesionPermissions = new PermissionEntry();
    public static PermissionEntry supervisionPermissions = new PermissionEntry();
    public static PermissionEntry photosPermissions = new PermissionEntry();
    public static PermissionEntry messagesPermissions = new PermissionEntry();
    public static PermissionEntry evaluationsPermissions = new PermissionEntry();

    //membrias de secciones
    public static List<SectionEntry> sectionMemories = new ArrayList<>();
    public static SectionEntry sectionEntry;
    //membrias de ligas
    public static ChampionshipEntry championship = Constants.championshipBase;
    //Membrias de delegaciones
    public static List<DelegationMemory> delegationMemories = new ArrayList<>();
    public static DelegationMemory delegationMemory = new DelegationMemory();
    //Mebrias de Positions
    public static List<ParticipantMemory> participantMemories;//lista de participantes del juego
    public static ParticipantMemory participantMemory;//atributo que dce participantes del juego(onClick desde la posicion)
    //Membrias de Atletas en las delegaciones
    public static List<PlayerEntry> athleteMemories = new ArrayList<>();
    public static PlayerEntry playerEntry = new PlayerEntry();
    //Membrias de equipos de la delegacion
    public static List<TeamEntry> teamMemories = new ArrayList<>();
    public static List<TeamEntry> teamEventMemories = new ArrayList<>();
    public static TeamEntry teamEntry = new TeamEntry();
    //Membrias de Activiry groups
    public static final EventGroupMemory eventGroupMemory = new EventGroupMemory();
    public static GroupedEventMemory groupedEventMemory;
    public static List<SqueduleGroupMemory> squeduleGroupMemories = new ArrayList<>();
    public static List<GroupedEventMemory> position = new ArrayList<>();
    //Membrias de Activiry Season
    public static List<SqueduleMemory> squeduleMemories = new ArrayList<>();
    public static SqueduleMemory squeduleMemory = new SqueduleMemory();
    //Membrias de Activiry Estadisticas
    public static StatisticMemory statisticsMemory = new StatisticMemory();
    //Memorias de Clientes o customerMemories
    public static List<CustomersEntry> customersMemories = new ArrayList<>();
    public static CustomersEntry customersEntry = new CustomersEntry();
    public static List<ChampionshipEntry> championshipMemories = new ArrayList<>();
    //Memoria de gama total de jugador
    public static List<PlayerEntry> individualStats = new ArrayList<>();
    //Membrias de las categorias
    public static List<ActivityModuleEntry> activityModuleMemories = new ArrayList<>();
    public static ActivityModuleEntry activityModuleEntry = new ActivityModuleEntry();

    /**
     * sync() replaces this with the server's response when that response carries editable or
     * non-editable messages and the calling screen is still open.
     */
    public static SyncHeader syncHeader= new SyncHeader();

    //token del dispositivo para notificaciones push
    public static String deviceToken = "";

    // usar los objetos de supervisiones
    public static String entity_id = "";
    /**
     * These defaults are the activity-supervision triple that sync() also passes to
     * getSupervisionTemplates: type "Activity", key "activity_supervision" and name
     * "activitySupervisions".
     */
    public static String entity_type = "Activity";
    public static String entity_key = "activity_supervision";
    public static String entity_name = "activitySupervisions";
    public static SupervisionMemory supervisionMemory; // atributo que dce evaluacion de supervisiones(onClick desde la lista de supervisures )
    public static List<SupervisionMemory> supervisionMemories;//lista de supervisiones del juego (Data)
    public static List<SupervisionMemory> evaluationMemories;//lista de supervisiones del juego (Data)
    public static EditableMessagesSyncMemory editableMessagesSyncMemory = null;

    //parametro para guardar el participante que esta en modo edicion
    public static String parentEditProfile= "";

    //Parametros para enviar Sesiones a ver participantes;
    public static ActivitySessionEntry activitySessionEntry;
    public static ActivityEntry activityEntry ;
    public static ActivityTicketEntry activityTicketEntry;

    public static SportMemory sportMemory;

    //lista de objetos para crear participante
    public static List<UserEntry> foundParticipantsMemories;
    public static UserEntry participantCreate;
    public static List<ParticipantMemory> participantEvaluationMemories;

    public static String rutParticipantCreate;

    public static List<QuestionParticipantCreateMemory> questionParticipantCreateMemories;
    public static List<QuestionMemory> questionListMemory;

    public static TermsConditionsMemory termCondition;

    public static String idPushNotification = "";

    public static String birthParticipantCreate = "";
    /**
     * Sent as the version header by requestInterceptor; it stays empty until assigned and is
     * independent of getVersion().
     */
    public static String version = "";


    public static String nextActivityViewName = "";

    // envia al servidor las supervisiones/evaluaciones guardadas sin conexion para la entidad indicada
    private static void syncSupervisions(Boolean isConnected, final SharedPreferences sharedPref, final ConnectionService service, final Activity context, final String entityType, final String entityName){
        if(isConnected) {
            String arrayString;
            // The index lives under "offline" + entityName + "WithIdData", for example
            // "offlineactivitySupervisionsWithIdData". Each listed key needs at least four
            // ':'-separated parts: keys[2] is the record id passed to putQuestions, and keys[3] is
            // the owner's user id.
            if ((arrayString = sharedPref.getString("offline" + entityName + "WithIdData", null)) != null) {
                // All callbacks of this loop share this one index object, so each success removes
                // its own key from it and writes back the list of keys not yet confirmed, whatever
                // order the responses arrive in.
                final SupervisionWithoutId supervisionWithId = SupervisionWithoutId.create(arrayString);
                for (final String key : supervisionWithId.getSupervisions()) {
                    final String[] keys = key.split(":");
                    if(userLogin!=null && userLogin.getId()!=null && userLogin.getId().equals(keys[3])) {
                        final String supervision;
                        // The key itself names the stored JSON body; a key whose entry is gone is
                        // skipped and stays in the index.
                        if ((supervision = sharedPref.getString(key, null)) != null) {
                            service.putQuestions("application/json", userLogin.getApi_token(), entityName, entityType, keys[2], new TypedString(supervision), new Callback<SimpleResponseHeader>() {
                                @Override
                                public void success(SimpleResponseHeader supervisions, Response response) {
                                    supervisionWithId.getSupervisions().remove(key);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("offline" + entityName + "WithIdData", supervisionWithId.serialize());
                                    // The same editor first applies the shortened index, then
                                    // removes the sent entry and commits, so both changes are
                                    // stored.
                                    editor.apply();
                                    editor.remove(key).commit();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    System.out.println("no internet");
                                }

                            });
                        }
                    }
                }
            }
        }

        if(isConnected) {
            String arrayString;
            // Second pass, for records created offline. Here keys[1] is the parent id passed to
            // putStartSupervision, keys[3] the owner's id, keys[4] the creation time in
            // yyyyMMdd_HHmmss form and keys[5] the evaluation form id, so keys need at least six
            // parts.
            if ((arrayString = sharedPref.getString("offline" + entityName + "WithoutId", null)) != null) {
                final SupervisionWithoutId supervisionWithId = SupervisionWithoutId.create(arrayString);
                for (final String key : supervisionWithId.getSupervisions()) {
                    final String[] keys = key.split(":");
                    if(userLogin!=null && userLogin.getId()!=null && userLogin.getId().equals(keys[3])) {
                        String data;
                        // Answers typed for a new record are saved under entityName + "SaveNew:" +
                        // keys[1] + ":" + keys[2] + ":" + keys[3]; after success the same key is
                        // removed from the "WithoutIdData" index.
                        data = sharedPref.getString(entityName + "SaveNew" + ":" + keys[1] + ":" + keys[2] + ":" + keys[3], null);
                        // The saved answers are a JSON object. Dropping its outer braces and
                        // adding a leading comma lets its fields join the body built next: {"a":1}
                        // becomes ,"a":1.
                        data = (data == null) ? "" : "," + data.substring(1, data.length() - 1);
                        // Built by string concatenation. With keys[4] "20181028_133000", keys[5]
                        // "F" and the answers above, the body is
                        // {"evaluationForm":"F","created_at":"2018-10-28 13:30:00","a":1}; with no
                        // saved answers it ends after created_at.
                        String dataFinal = "{\"evaluationForm\":\"" + keys[5] + "\",\"created_at\":\"" + convertDateFormater(keys[4] , 21) + "\"" + data + "}";
                        service.putStartSupervision("application/json", userLogin.getApi_token(), entityName, entityType, keys[1], new TypedString(dataFinal), new Callback<SupervisionBaseResponseHeader>() {
                            @Override
                            public void success(SupervisionBaseResponseHeader supervision, Response response) {
                                supervisionWithId.getSupervisions().remove(key);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("offline" + entityName + "WithoutId",supervisionWithId.serialize());
                                editor.apply();
                                editor.remove(key).commit();
                                String arrayString;
                                // Once the record exists on the server, its saved answers have
                                // been sent with it, so their entry and index slot are dropped
                                // too.
                                if ((arrayString = sharedPref.getString("offline" + entityName + "WithoutIdData", null)) != null) {
                                    SupervisionWithoutId supervisionWithIdData = SupervisionWithoutId.create(arrayString);
                                    supervisionWithIdData.getSupervisions().remove(entityName+"SaveNew"+":"+keys[1]+":"+keys[2]+":"+keys[3]);
                                    editor.putString("offline" + entityName + "WithoutIdData",supervisionWithIdData.serialize());
                                    editor.apply();
                                    editor.remove(entityName+"SaveNew"+":"+keys[1]+":"+keys[2]+":"+keys[3]).commit();
                                }
                                // Compares the exact class, so only an ActivityDetailActivity
                                // itself (not a subclass) reacts; each supervisions fragment in
                                // its fragmentList restarts its request from page 0.
                                if(context.getClass().equals(ActivityDetailActivity.class)){
                                    for(Fragment fragment:((ActivityDetailActivity)context).fragmentList){
                                        if(fragment.getClass().equals(FragmentActivitySupervisions.class)){
                                            ((FragmentActivitySupervisions) fragment).page=0;
                                            ((FragmentActivitySupervisions) fragment).request();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failure leaves the key and entry queued, so the next sync
                                // sends them again.
                                System.out.println("no internet");
                            }

                        });
                    }
                }
            }
        }
    }

    /**
     * Replays favorite changes made offline, both kept in "ligup.preferences": first the removals
     * queued under "favoriteDeselectNotSaved", then the additions queued under "favoriteNotSaved".
     * Each queue is a list of keys whose stored values are the request data. context must not be
     * null, because its preferences are read before the null checks, and nothing is sent without
     * Wi-Fi or cellular. On success a key leaves its queue and its entry is deleted; on failure
     * both stay for the next call.
     */
    public static void syncFavs(final Activity context){
        final SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(requestInterceptor).build();
        final ConnectionService service = restAdapter.create(ConnectionService.class);
        if(context!=null && Util.isNetworkConnected(context)) {
            String arrayString;
            if ((arrayString = sharedPref.getString("favoriteDeselectNotSaved", null)) != null) {
                final SupervisionWithoutId supervision = SupervisionWithoutId.create(arrayString);
                for (final String key : supervision.getSupervisions()) {
                    String data;
                    if ((data = sharedPref.getString(key, null)) != null) {
                        // For removals, the stored value itself is passed as the request argument.
                        service.destroyFollower("application/json", data, new Callback<SimpleResponseOneMessageMemory>() {
                            @Override
                            public void success(SimpleResponseOneMessageMemory model, Response response) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.remove(key);
                                String arrayString;
                                // The queue is re-read from preferences instead of using the
                                // object captured above. Because apply updates the in-memory copy
                                // at once, callbacks that finish one after another each remove
                                // their key from the list already shortened by the earlier ones.
                                if ((arrayString = sharedPref.getString("favoriteDeselectNotSaved", null)) != null) {
                                    SupervisionWithoutId removeSupervision = SupervisionWithoutId.create(arrayString);
                                    removeSupervision.getSupervisions().remove(key);
                                    editor.putString("favoriteDeselectNotSaved", removeSupervision.serialize());
                                    editor.apply();
                                    System.out.println("borro favorite:"+key.split(":")[1]);
                                    // The favorite id is the second ':' part of the key;
                                    // "favorite:" + that id is the same marker the addition pass
                                    // writes after a successful follow.
                                    editor.remove("favorite:" + key.split(":")[1]);
                                    editor.apply();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }

                        });
                    }
                }
            }
        }

        if(context!=null && Util.isNetworkConnected(context)) {
            String arrayString;
            if ((arrayString = sharedPref.getString("favoriteNotSaved", null)) != null) {
                final SupervisionWithoutId supervision = SupervisionWithoutId.create(arrayString);
                for (final String key : supervision.getSupervisions()) {
                    String data;
                    data = sharedPref.getString(key, null);
                    // For additions, the stored value is the JSON body sent to setFollower.
                    service.setFollower("application/json", new TypedString(data), new Callback<FollowHeader>() {
                        @Override
                        public void success(FollowHeader model, Response response) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.remove(key);
                            String arrayString;
                            if ((arrayString = sharedPref.getString("favoriteNotSaved", null)) != null) {
                                SupervisionWithoutId removeSupervision = SupervisionWithoutId.create(arrayString);
                                removeSupervision.getSupervisions().remove(key);
                                editor.putString("favoriteNotSaved", removeSupervision.serialize());
                                editor.apply();
                            }
                            System.out.println("creo favorite:"+model.getData().getEntity_id());
                            // Maps the followed entity's id to the follower id returned by the
                            // server, under "favorite:" + entity id, the key that the removal pass
                            // deletes.
                            editor.putString("favorite:" + model.getData().getEntity_id(), model.getData().getId());
                            editor.apply();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }

                    });
                }
            }
        }
    }
    /**
     * Runs one full offline sync. With isChecked, Wi-Fi or cellular and a logged-in user, it first
     * downloads both template sets; then it pushes supervisions, evaluations and favorites, and
     * finally posts participants and sessions in one synchronize request. Each request is
     * asynchronous, so these steps do not wait for one another and their responses can arrive in
     * any order. handler names the calling screen whose showErrorFromSync is called when the
     * server answers with messages.
     */
    public static void sync(boolean isChecked,final Activity context, final String handler){

        RestAdapter restAdapter;
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(requestInterceptor)
                .build();
        final ConnectionService service = restAdapter.create(ConnectionService.class);
        // context is dereferenced here, before any of the null checks below, so callers must pass
        // a live Activity.
        final SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        if(isChecked && context!=null && Util.isNetworkConnected(context) && userLogin!=null) {
            service.getSupervisionTemplates(Util.userLogin.getApi_token(), "activitySupervisions", "Activity", "activity_supervision", new Callback<SupervisionTemplateHeader>() {
                @Override
                public void success(SupervisionTemplateHeader supervisions, Response response) {
                    // A response can arrive after the screen closes, so the template list is
                    // stored only while the activity is not finishing.
                    if(context!=null && !context.isFinishing()) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        // Stored as serialized text under activitySupervisionsTemplatesArray; the
                        // evaluation templates below go under activityEvaluationsTemplatesArray.
                        editor.putString("activitySupervisionsTemplatesArray", supervisions.serialize());
                        editor.apply();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println("no internet");
                }

            });
        }
        if(isChecked && context!=null && Util.isNetworkConnected(context) && userLogin!=null) {
            service.getSupervisionTemplates(Util.userLogin.getApi_token(), "activityEvaluations", "ActivityRegistration", "activity_registration", new Callback<SupervisionTemplateHeader>() {
                @Override
                public void success(SupervisionTemplateHeader supervisions, Response response) {
                    if(context!=null && !context.isFinishing()) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        editor.putString("activityEvaluationsTemplatesArray", supervisions.serialize());
                        editor.apply();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println("no internet");
                }

            });
        }

        // The two calls differ only in entity: supervisions of an Activity and evaluations of an
        // ActivityRegistration, each with its own queues.
        syncSupervisions(context!=null && Util.isNetworkConnected(context), sharedPref, service, context, "Activity", "activitySupervisions");
        syncSupervisions(context!=null && Util.isNetworkConnected(context), sharedPref, service, context, "ActivityRegistration", "activityEvaluations");
        syncFavs(context);
        //Participantes
        StringBuilder participantes = new StringBuilder();
        //Session con id
        if((context!=null && Util.isNetworkConnected(context))) {
                // offlineParticipants is a JSON array of key strings. A key holds the activity id
                // at keys[1], the owner's user id at keys[2] and, from keys[4] on, a 'yyyy-MM-dd
                // HH:mm:ss' time that the ':' split breaks into three parts.
                String sArraySupervisionWithoutId = sharedPref.getString("offlineParticipants", null);
                if(sArraySupervisionWithoutId!=null){
                    Gson gson = new Gson();
                    // Parsed with the raw List type, so each JSON string element comes back as a
                    // String for the loop.
                    List<String> array = gson.fromJson(sArraySupervisionWithoutId,List.class);
                    for (String key : array) {
                        String supervision;
                        if((supervision = sharedPref.getString(key, null))!=null){
                            String[] keys = key.split(":");

                            // Only the logged-in user's participants are sent; userLogin must be
                            // set by now, since its id is read here without a null check.
                            if(Util.userLogin.getId().equals(keys[2])) {
                                if (!participantes.toString().equals("")) {
                                    participantes.append(",");
                                }
                                participantes.append("{");
                                // Builds one participant object from the stored JSON object's
                                // fields without its braces, then adds activity_id,
                                // activation_date and status.
                                participantes.append(supervision.substring(1, supervision.length() - 1));
                                participantes.append(",\"activity_id\":\"");
                                participantes.append(keys[1]);
                                participantes.append("\",\"activation_date\":\"");
                                // Rejoins the split time: for a key ending in "2018-08-01
                                // 21:00:00", the parts "2018-08-01 21", "00" and "00" become
                                // "2018-08-01 21:00:00" again, and type 14 turns that into
                                // "01/08/2018".
                                participantes.append(convertDateFormater(keys[4]+":"+keys[5]+":"+keys[6], 14));
                                participantes.append("\",\"status\":\"active\"}");
                            }
                        }
                    }
                }
            // Comma-separated object lists for the two session arrays of the request.
            StringBuilder sesionesWithId = new StringBuilder();
            StringBuilder sesionesWithoutId = new StringBuilder();
                    // Keys in offlineSesionWithId hold the activity id at keys[0] and the existing
                    // session id at keys[1]. Each key has two optional stored pieces: the session
                    // object under "activities.sessions.update:" + key and extra fields under
                    // "activities.sessions.update.withID:" + key.
                    String sArraySupervisionWithId = sharedPref.getString("offlineSesionWithId", null);
                    if(sArraySupervisionWithId!=null){
                {

                    for (final String key : SupervisionWithoutId.create(sArraySupervisionWithId).getSupervisions()) {
                        String sesion = "";
                        // With a stored session object, the entry opens as {"session":<object> and
                        // stays open for more fields; without one, it starts empty.
                        sesion = (sharedPref.getString("activities.sessions.update:" + key, null)) != null ? "{\"session\":" + sharedPref.getString("activities.sessions.update:" + key, null) : "";
                        final String[] keys = key.split(":");
                        String data = sesion;
                        String withId = sharedPref.getString("activities.sessions.update.withID:" + key, null);
                        if (withId != null) {
                            // With both pieces, the extra object's braces are dropped and its
                            // fields follow the session. With only the extra object, just its
                            // closing brace is dropped, so its own opening brace starts the entry:
                            // {"x":1} becomes {"x":1.
                            data = !sesion.equals("") ? sesion + "," + withId.substring(1, withId.length() - 1) : withId.substring(0, withId.length() - 1);
                        }
                            // Non-empty entries get status, activity_id and activity_session_id,
                            // then a closing brace, for example {"x":1,"status":
                            // "active","activity_id": "5","activity_session_id": "9"}. An entry
                            // with neither piece stays empty.
                            data = (!data.equals("")) ? data + ",\"status\": \"active\",\"activity_id\": \"" + keys[0] + "\",\"activity_session_id\": \"" + keys[1] + "\"" : data;
                                data = (!data.equals("")) ? data + "}" : "";
                        if (sesionesWithId.toString().equals("")) {
                            sesionesWithId = new StringBuilder(data);
                        } else {
                            sesionesWithId.append(",");
                            sesionesWithId.append(data);

                        }
                    }
                }

            }
            StringBuilder sesionsWithId = new StringBuilder();
            // The request body has the shape
            // {"participants":[...],"sessionsWithId":[...],"sessionsWithoutId":[...]}; the outer
            // braces are added once the last array is complete.
            sesionsWithId.append("\"participants\":[" + participantes + "]");
            sesionsWithId.append(",\"sessionsWithId\":[");
            sesionsWithId.append(sesionesWithId);
            sesionsWithId.append("],\"sessionsWithoutId\":[");
            String sArraySupervisionWithoutId2;
            // Keys in offlineSesionWithoutId hold the activity id at keys[0] and, at keys[2], the
            // session date in yyyyMMdd_HHmmss form, which type 21 turns into the date field.
            if((sArraySupervisionWithoutId2 = sharedPref.getString("offlineSesionWithoutId", null))!=null){
                for (final String key : SupervisionWithoutId.create(sArraySupervisionWithoutId2).getSupervisions()) {
                    String data;
                    // Same two-piece layout as for the sessions with id, read from the ".new:" and
                    // ".withoutID:" entries.
                    String sesion = (data=sharedPref.getString("activities.sessions.update.new:" + key, null))!=null ? "{\"session\":" + data : "";
                    final String[] keys = key.split(":");
                        String data2 = sesion;
                        String withoutId = sharedPref.getString("activities.sessions.update.withoutID:" + key, null);
                        if (withoutId != null) {
                            data2 = !sesion.equals("") ? sesion + "," + withoutId.substring(1, withoutId.length() - 1) : withoutId.substring(0, withoutId.length() - 1);
                        }
                            // Unlike the sessions with id, a key with no stored pieces still
                            // yields an object with status, activity_id and date, so the key alone
                            // is enough to create the session; "20181028_133000" becomes "date":
                            // "2018-10-28 13:30:00".
                            data2 = (!data2.equals("")) ? data2 + ",\"status\": \"active\",\"activity_id\": \"" + keys[0] + "\",\"date\": \"" + convertDateFormater(keys[2], 21) + "\"" : "{\"status\": \"active\",\"activity_id\": \"" + keys[0] + "\",\"date\": \"" + convertDateFormater(keys[2], 21) + "\"";
                                // data2 is never empty at this point, so every new-session entry
                                // is closed with a brace.
                                data2 = (!data2.equals("")) ? data2 + "}" : "";
                        if (sesionesWithoutId.toString().equals("")) {
                            sesionesWithoutId = new StringBuilder(data2);
                        } else {
                            sesionesWithoutId.append(",");
                            sesionesWithoutId.append(data2);

                        }

                }
            }
            sesionsWithId.append(sesionesWithoutId);
            sesionsWithId.append("]");
            String dataFinal = "{"+sesionsWithId+"}";
                // No request is sent when all three arrays are empty, which is exactly this
                // string.
                if(!dataFinal.equals("{\"participants\":[],\"sessionsWithId\":[],\"sessionsWithoutId\":[]}")){
                    // The token is passed as a request argument, so it is checked here even though
                    // earlier steps already read userLogin.
                    if(userLogin!=null && userLogin.getApi_token()!=null) {
                        service.getSynchronize("application/json", userLogin.getApi_token(), new TypedString(dataFinal), new Callback<SyncHeader>() {
                            @Override
                            public void success(SyncHeader model, Response response) {
                                // On success the sent session pieces are deleted. For sessions
                                // with id, the two stored pieces are removed, while the
                                // offlineSesionWithId list itself is not touched here.
                                String oflineMessageWithId;
                                SharedPreferences.Editor editor = sharedPref.edit();
                                if ((oflineMessageWithId = sharedPref.getString("offlineSesionWithId", null)) != null) {
                                    for (String key : SupervisionWithoutId.create(oflineMessageWithId).getSupervisions()) {
                                        if ((sharedPref.getString("activities.sessions.update:" + key, null)) != null) {
                                            editor.remove("activities.sessions.update:" + key).commit();
                                        }
                                        if ((sharedPref.getString("activities.sessions.update.withID:" + key, null)) != null) {
                                            editor.remove("activities.sessions.update.withID:" + key).commit();
                                        }
                                    }
                                }
                                if ((oflineMessageWithId = sharedPref.getString("offlineSesionWithoutId", null)) != null) {
                                    for (String key : SupervisionWithoutId.create(oflineMessageWithId).getSupervisions()) {
                                        if ((sharedPref.getString("activities.sessions.update.new:" + key, null)) != null) {
                                            editor.remove("activities.sessions.update.new:" + key).commit();
                                        }
                                        if ((sharedPref.getString("activities.sessions.update.withoutID:" + key, null)) != null) {
                                            editor.remove("activities.sessions.update.withoutID:" + key).commit();
                                        }
                                        // For new sessions, the key's own entry is removed as
                                        // well.
                                        editor.remove(key).commit();
                                    }
                                    // The queue goes too, or each later sync would create its
                                    // sessions again from the bare keys.
                                    editor.remove("offlineSesionWithoutId").commit();
                                }

                                // Removes the stored participant entry for every key listed in
                                // offlineParticipants.
                                if ((oflineMessageWithId = sharedPref.getString("offlineParticipants", null)) != null) {
                                    Gson gson = new Gson();
                                    List<String> arrayList = gson.fromJson(oflineMessageWithId, List.class);
                                    for (String key : arrayList) {

                                        editor.remove(key).commit();
                                    }
                                }
                                // The server reports problems as editable and non-editable message
                                // lists. When either list has items and the screen is still open,
                                // the response is kept in syncHeader and the screen named by
                                // handler is told to show them.
                                if(model.getMessages().getEditable().size()>0 || model.getMessages().getNoEditable().size()>0){
                                    System.out.println("hay errores en el sync dario");
                                    if(context!=null && !context.isFinishing()) {
                                        syncHeader = model;
                                        // handler must not be null here, since a switch on a null
                                        // String throws. The cast must match the screen: the four
                                        // detail handlers expect an ActivityDetailActivity and
                                        // "home" a GeneralHomeActivity, otherwise a
                                        // ClassCastException is thrown. Any other handler value
                                        // does nothing.
                                        switch (handler) {
                                            case "supervision":
                                                ((ActivityDetailActivity) context).showErrorFromSync();
                                                break;
                                            case "session":
                                                ((ActivityDetailActivity) context).showErrorFromSync();
                                                break;
                                            case "participant":
                                                ((ActivityDetailActivity) context).showErrorFromSync();
                                                break;
                                            case "evaluation":
                                                ((ActivityDetailActivity) context).showErrorFromSync();
                                                break;
                                            case "home":
                                                ((GeneralHomeActivity) context).showErrorFromSync();
                                                break;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }

                        });
                    }
                }

        }

    }

    /**
     * Returns a new array with the elements in reverse order, filling it from the last slot
     * backwards; ["1","2","3"] gives ["3","2","1"], and the input array is left as it was.
     */
    private static String[] invertir(String num[])
    {
        String sal[] = new String[num.length];
        int long_num=num.length;
        for (String elemento : num)
        {
            long_num--;
            sal[long_num]=elemento;
        }
        return sal;
    }

    /**
     * Checks a RUT written as digits, a hyphen and a check character, such as "12345678-5", with
     * the modulo 11 rule. Digits are taken from the right, multiplied by 2, 3, 4, 5, 6, 7 and then
     * 2 again, and the products summed. The check is 11 minus the sum modulo 11, with 11 written
     * as "0" and 10 as "K". Any exception gives false.
     */
    public static boolean validateRutOffline(String rut){
        String[] rutcompleto = rut.split("-");
        try {
            if (rutcompleto.length > 0) {
                String[] rutinvertido;
                // The body is split into one-character strings and reversed so that the weights
                // start at the rightmost digit. Dots or any other non-digit make parseInt throw,
                // which the catch turns into false, so "12.345.678-5" fails.
                rutinvertido = invertir(rutcompleto[0].split(""));
                System.out.println(rutinvertido.length - 1);
                int multiplo = 2;
                int total = 0;
                for (int i = 0; i < rutinvertido.length; i++) {
                    // Worked example for 12345678: the reversed digits 8,7,6,5,4,3,2,1 times the
                    // weights 2,3,4,5,6,7,2,3 give 16+21+24+25+24+21+4+3 = 138.
                    rutinvertido[i] = String.valueOf(Integer.parseInt(rutinvertido[i]) * multiplo);
                    total = total + Integer.parseInt(String.valueOf(rutinvertido[i]));
                    // After weight 7 the weight is set to 1, and the increment below makes it 2
                    // again.
                    if (multiplo == 7) {
                        multiplo = 1;
                    }
                    multiplo++;

                }
                // 138 % 11 is 6, so the check is 11 - 6 = 5 and "12345678-5" passes. A sum
                // divisible by 11 gives "11", written as "0"; a remainder of 1 gives "10", written
                // as "K".
                String caracterdv = String.valueOf(11 - total % 11);
                if (caracterdv.equals("11")) {
                    caracterdv = "0";
                }if (caracterdv.equals("10")) {
                    caracterdv = "K";
                }
                // Without a hyphen there is no check character to compare, so the RUT is rejected;
                // the comparison ignores case, so "k" matches "K".
                if (rutcompleto.length > 1) {
                    return rutcompleto[1].equalsIgnoreCase(caracterdv);
                }
            }
            return false;
        } catch (Exception e){
            return false;
        }
    }
    /**
     * True only when the active network uses Wi-Fi or cellular; other transports, such as
     * Ethernet, count as offline, and there is no test of whether the network reaches the
     * internet. API 23 and later read the active network's capabilities, and older versions read
     * the active NetworkInfo type.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(cm != null) {
                android.net.Network activeNetwork = cm.getActiveNetwork();
                // A null capabilities result counts as offline.
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
            } else{
                return false;
            }
        }else{
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);

            } else{
                return false;
            }
        }
    }
    /**
     * Hides the soft keyboard through the window token of the focused view; when no view has
     * focus, the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Closes the stream if there is one; a failure to close is only printed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file path that the MediaStore DATA column gives for a picked image, or null without a
     * cursor, a row or that column.
     */
    public static String picturePath(Context context, Uri uri) {
        String[] filePath = {MediaStore.Images.Media.DATA};
        // Queries only the DATA column for the given content Uri; once the cursor exists, the
        // finally block closes it on every path, including a failing getString.
        Cursor c = context.getContentResolver().query(uri, filePath, null, null, null);
        if (c == null)
            return null;
        try {
            int columnIndex = c.getColumnIndex(filePath[0]);
            // moveToFirst is false for an empty result, and getColumnIndex gives -1 for a missing
            // column; either case returns null.
            return c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Shrinks or enlarges the bitmap so that it fits within maxImageSize on both sides, keeping
     * the aspect ratio. A 4000x3000 image with maxImageSize 1000 gives a ratio of min(0.25, 0.333)
     * = 0.25 and a 1000x750 result; a smaller image is scaled up. filter is passed on to choose
     * smoother scaling.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {

        final float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());

        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Builds the query suffix "&filters[<filter id>]=<value>" for each non-null entry, using only
     * the first option of each, so filter 5 with value "abc" gives "&filters[5]=abc". A null or
     * empty list gives an empty string, and values are appended as they are.
     */
    public static String filtersToString(List<FilterPlacementMemoryEntry> selects){
        String urlFilters = "";
        if(selects!=null) {
            for (FilterPlacementMemoryEntry filterPlacementMemoryEntry : selects) {
                if(filterPlacementMemoryEntry!=null) {
                    urlFilters = urlFilters + "&filters[" + filterPlacementMemoryEntry.getFilter().getId() + "]=" + filterPlacementMemoryEntry.getFilter().getOptions().get(0).getOption_value();
                }
            }
        }
        return urlFilters;
    }

    /**
     * Applies one filter choice to the selected list and returns the list. The entry with the same
     * filter id is looked up; a non-null option value replaces it with a fresh entry holding just
     * that option, or appends one if none matched, and a null option value removes the match. A
     * null list is replaced by a new one, while a non-null list is changed in place.
     */
    public static List<FilterPlacementMemoryEntry> updateFilter(FilterPlacementMemoryEntry filterPlacementMemoryEntry, FilterOptionEntry filterOptionEntry, List<FilterPlacementMemoryEntry> selectedFilter){

        int index = -1;
        if(selectedFilter==null){
            selectedFilter = new ArrayList<>();
        }else{
            int modifiedIndex = 0;
            for(FilterPlacementMemoryEntry filterPlacement:selectedFilter){
                // Entries without a filter are skipped but still counted, so the index stays in
                // step with the list position.
                if(filterPlacement.getFilter()!=null) {
                    // The loop does not stop at a match, so with duplicate ids the last matching
                    // position is the one updated or removed.
                    if (filterPlacement.getFilter().getId().equals(filterPlacementMemoryEntry.getFilter().getId())) {
                        index = modifiedIndex;
                    }
                }
                modifiedIndex++;
            }
        }
        if(filterOptionEntry.getOption_value()!=null) {
            // The stored entry always has exactly one option, which is what filtersToString reads
            // with get(0).
            FilterPlacementMemoryEntry filterPlacementMemoryEntryNew = new FilterPlacementMemoryEntry(new FilterEntry(filterPlacementMemoryEntry.getFilter().getId(), filterPlacementMemoryEntry.getFilter().getQuery_appends(), new ArrayList<>(Arrays.asList(new FilterOptionEntry(filterOptionEntry.getId(), filterOptionEntry.getOption_name(), filterOptionEntry.getOption_value(), filterOptionEntry.getQuery_appends())))));
            if (index != -1) {
                selectedFilter.set(index, filterPlacementMemoryEntryNew);
            } else {
                selectedFilter.add(filterPlacementMemoryEntryNew);
            }
        }else{
            if (index != -1) {
                selectedFilter.remove(index);
            }
        }

        return selectedFilter;
    }

    /**
     * Detects a clock moved backwards. The time of each successful check is kept under
     * "dateFromLastTime" in "ligup.preferences". The check fails when the current time is not
     * strictly after the stored one, and the stored time is then left unchanged. The first call
     * only records the time and passes.
     */
    public static boolean checkDate(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        String oldTime;
        SimpleDateFormat formaterSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if((oldTime = sharedPref.getString("dateFromLastTime", null))!=null) {
            Date dateObject;
            try {
                dateObject = formaterSimple.parse(oldTime);
            } catch (Exception e) {
                // A stored value that does not parse is treated as the current moment.
                dateObject = new Date();
            }
            Date nowTime = new Date();
            // Equal times fail too. The stored value keeps only whole seconds, so a repeat call
            // within the same second still passes unless the current milliseconds are exactly
            // zero.
            if (!nowTime.after(dateObject)){
                return false;
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("dateFromLastTime",formaterSimple.format(new Date()));
            editor.apply();
        }else {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("dateFromLastTime",formaterSimple.format(new Date()));
            editor.apply();
        }
        return true;
    }

    /**
     * Función in charge of returning the number of days between two dates
     * @param dateString1 the initial date which is passed in a string format. Keep in mind that dateString1 < dateString2
     * @param dateString2 the final date in string format; the format needs to be consistent with dateString1
     * @return the number of days between the two dates passed as parameters, ignoring minutes & seconds
     */
    public static int daysBetween(String dateString1, String dateString2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        Date date1 = null;
        Date date2 = null;

        try {
            date1 = dateFormat.parse(dateString1);
            date2 = dateFormat.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calendar - to get DATE
        Calendar calendar1 = Calendar.getInstance();
        // A date that does not parse leaves its variable null, and setTime then throws
        // NullPointerException, so both strings must be in dd/MM/yyyy form.
        calendar1.setTime(date1);

        int y = calendar1.get(Calendar.YEAR);
        int m = calendar1.get(Calendar.MONTH);
        int d = calendar1.get(Calendar.DAY_OF_MONTH);

        calendar1.setTime(date2);

        int y1 = calendar1.get(Calendar.YEAR);
        int m1 = calendar1.get(Calendar.MONTH);
        int d1 = calendar1.get(Calendar.DAY_OF_MONTH);

        // Now create an exact dates using the Java Calendar Class
        Calendar calendar2 = Calendar.getInstance();
        Calendar calendar3 = Calendar.getInstance();

        // clear() zeroes every field before set(), so both calendars stand at midnight, and the
        // hours and seconds from getInstance() do not enter the difference.
        calendar2.clear();
        calendar2.set(y,m,d);

        calendar3.clear();
        calendar3.set(y1,m1,d1);

        // In order to get the number of days between 2 dates we need to subtract milliseconds
        long differenceInMilliSeconds = calendar3.getTimeInMillis() - calendar2.getTimeInMillis();

        // 1000 * 60 * 60 * 24 = 86400000
        float differenceInDays  = differenceInMilliSeconds / (24 * 60 * 60 * 1000f);

        // Rounded to whole days, so a daylight-saving hour does not lose one, and a date1 later
        // than date2 gives a negative count. Example: 01/01/2019 to 31/01/2019 gives 30.
        return Math.round(differenceInDays);
    }

    /**
     * Función in charge of adding numberOfDays to the string date
     * @param date the string date in a predefined format (dd/MM/yyyy)
     * @param numberOfDays the number of days to be added
     * @return the date with the added numberOfDays, in the same format that the reieved string date, that is passed as a parameter
     */
    public static String addDays(String date, int numberOfDays){

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DATE, numberOfDays);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
    }

    /**
     *
     * @param persianDate fecha de nacimiento
     * @return age del jugador
     */
    public static int getAge(String persianDate)
    {
        SimpleDateFormat formaterSimple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;
        try {
            date = formaterSimple.parse(persianDate);
        } catch (Exception e) {
            return 0;
        }
        GregorianCalendar now = new GregorianCalendar();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(date);
        int year = birthDate.get(Calendar.YEAR);
        int month = birthDate.get(Calendar.MONTH);
        int day = birthDate.get(Calendar.DAY_OF_MONTH);

        // The current year, month and day were already read, so now is reused to hold the birth
        // date, and its fields are read back as the birth year, month and day.
        now.set(year, month, day);

        int intDOBYear = now.get(Calendar.YEAR);
        int intDOBMonth = now.get(Calendar.MONTH);
        int intDOBDay = now.get(Calendar.DAY_OF_MONTH);

        int age = currentYear - intDOBYear;

        if (currentMonth < intDOBMonth)
            --age;
        else if (currentMonth == intDOBMonth)
            if (currentDay < intDOBDay)
                --age;

        if (age < 0)
            throw new IllegalArgumentException("Age < 0");
        return age;
    }

    /**
     * Reads the EXIF orientation from the file at imagePath and returns a rotated copy for 90 and
     * 180 degrees. Any other value, including 270, mirrored orientations and a missing tag,
     * returns the same bitmap object unchanged. An unreadable file makes the ExifInterface
     * constructor throw IOException to the caller.
     */
    public static Bitmap rotateBitmapOrientation(Bitmap bitmap, String imagePath) throws IOException {
        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // Rotate Bitmap
        Bitmap rotatedBitmap = null;
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateImage(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateImage(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotatedBitmap = bitmap;
        }
        return rotatedBitmap;
    }

    /**
     * Draws the whole source through a rotation matrix into a new bitmap with filtering on; a 90
     * degree turn swaps width and height, so 400x300 becomes 300x400.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Inserts a hyphen before the last character unless one is already there: "123456785" becomes
     * "12345678-5", and "12345678-5" stays the same because its second-to-last element is the
     * hyphen. A one-character string comes back unchanged, and no dots are added.
     */
    public static String formatRut (String rut){
        String[] rutArray = rut.split("");
        int i = 0;
        StringBuilder newRut = new StringBuilder();
        for(String element:rutArray){
            newRut.append(element);
            // The hyphen goes right after the second-to-last element, that is, just before the
            // final check character.
            if(rutArray.length-2==i && !element.equals("-")){
                newRut.append("-");
            }
            i++;
        }
        return newRut.toString();
    }
}
