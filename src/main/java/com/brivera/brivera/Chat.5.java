package com.brivera.brivera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import com.brivera.ads.ADS;
import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class Chat extends ActionBarActivity {
    public static Chat ch;
    public static ADS ads = null;

    public static MyWebView wb = null;
    public static AutoCompleteTextView edt = null;
    public static ArrayAdapter<String> edta = null;
    public static int BeginIS = -1;
    public static ListView leftl = null;
    public static ListView rightl = null;
    public static boolean IsPaused = false;


    public static ArrayList<SERVERWINDOW> Connections = new ArrayList<SERVERWINDOW>(0);

    public static ACTIVEWINDOW CurrentActive = new ACTIVEWINDOW();

    MySimpleAdapter NickListAdapter = null;

    public static class jsi {
        @JavascriptInterface
        public void run() {

        }
    }

    public static boolean HasShownAdsMessage = false;
    public static void wbl3(Activity act, final String tt)
    {
        if (Settings.RunOnUI)
        {
            if (Looper.getMainLooper().getThread() != Thread.currentThread())
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wb.loadDataWithBaseURL(null, tt, "text/html", "UTF-8", null);
                    }});
            else
                wb.loadDataWithBaseURL(null, tt, "text/html", "UTF-8", null);
        }
        else
            wb.loadDataWithBaseURL(null, tt, "text/html", "UTF-8", null);
    }
    static public void wbl(Activity act, String t)
    {
        ChatReady = false;
        wbl3(act,t);
    }

    public static boolean ChatReady = true;
    public static void AddOrHilite(int Index, int iWnd, String t, boolean AlsoAddText)
    {
        if (Index == -1 || Index >= Connections.size())
            return;
        SERVERWINDOW sw = Connections.get(Index);
        if (!Chat.IsPaused && Chat.CurrentActive.isrv == Index && Chat.CurrentActive.iwnd == iWnd) {
            Chat.AddText(t);
        }
        else {
            Chat.Hilite(Index, iWnd, 1);
        }
        if (AlsoAddText)
        {
            if (iWnd == -1)
                sw.ServerText += t;
            else
            {
                IRCWINDOW iw = Connections.get(Index).Windows.get(iWnd);
                iw.t += t;
            }
        }
    }

    public static void AddText(String t)
    {
        if (t == null)
            return;
        if (!ChatReady || wb == null) {
            if (CurrentActive.isrv == -1)
                return;
            if (CurrentActive.isrv >= Chat.Connections.size())
                    return;
            SERVERWINDOW sw = Chat.Connections.get(CurrentActive.isrv);
            if (CurrentActive.iwnd != -1 && CurrentActive.iwnd < sw.Windows.size())
            {
                IRCWINDOW ircwindow = sw.Windows.get(CurrentActive.iwnd);
                ircwindow.PendingActive += t;
            }
            else
                sw.PendingActive += t;
            return;
        }
        String x = Chat.trimx(t);
        if (x.length() == 0)
            return;
        if (Settings.RunOnUI) {
            final String x2 = new String(x);
            ch.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wb.loadUrl(String.format("javascript:addtext('%s');", x2));
                }
            });
        }
        else
            wb.loadUrl(String.format("javascript:addtext('%s');", x));
    }



    @Override
    protected void onDestroy() {
        ch = null;
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        Func.Localize(this);

        if (Act_Main.NewInterface)
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        else {
            setTheme(android.R.style.Theme_NoTitleBar);
        }
        super.onCreate(savedInstanceState);

        ads = new ADS(ADS.TYPE.MOBFOX, not);
        ads.InitMobFox(this, "YOUR_MOBFOX_PUBLISHER_ID");
        ch = this;
        Settings.ADS_ID = R.id.adid;
        if (Build.VERSION.SDK_INT < 11 || true) {

            if (Func.IsWear(this))
                setContentView(R.layout.chatsmallnewnoads);
            else if (Func.AdsModeForChat == 3) {
                setContentView(R.layout.chatsmallnew_startapp);
            } else if (Func.AdsModeForChat == 2) {
                setContentView(R.layout.chatsmallnew_appodeal);
            } else if (Func.AdsModeForChat == 1) {
                setContentView(R.layout.chatsmallnewnoads);
            } else
                setContentView(R.layout.chatsmallnew_admob);
            leftl = (ListView) findViewById(R.id.list1);
            rightl = (ListView) findViewById(R.id.list2);
            CreateRightListOnce();

            wb = (MyWebView) findViewById(R.id.webview);
            edt = (AutoCompleteTextView) findViewById(R.id.input);
            edta = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
            edt.setAdapter(edta);
            ApplyColors();

        }


        if (wb != null) {
            ChatReady = false;
            wb.getSettings().setJavaScriptEnabled(true);
            wb.getSettings().setDomStorageEnabled(true);
            try {
                wb.getSettings().setBuiltInZoomControls(false);
                wb.getSettings().setDisplayZoomControls(false);
                wb.setHorizontalScrollBarEnabled(false);
            } catch (Throwable e1) {

            }

            wb.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean ret = false;
                    if (url != null) {
                        if (url.startsWith("http://")) {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            ret = true;
                        } else if (url.startsWith("www.")) {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
                            ret = true;
                        } else if (url.startsWith("channel:")) {
                            String xy;
                            char a = url.charAt(8);
                            if (a == '#' || a == '&')
                                xy = String.format("/join %s\r\n", url.substring(8));
                            else
                                xy = String.format("/join #%s", url.substring(8));

                            Chat.Execute(xy, -1, -1);
                            ret = true;
                        } else if (url.startsWith("cmd:")) {
                            String a = url.substring(4);

                            Chat.Execute(a, -1, -1);
                            ret = true;
                        } else
                        if (url.startsWith("nick:")) {
                            String a = url.substring(5);

                            if (rightl == null)
                                return true;

                            if (NickListAdapter.Items != null) {
                                for (int i=0;i<NickListAdapter.Items.size();i++) {
                                    MyListItem m = NickListAdapter.Items.get(i);
                                    if (m.n1.equalsIgnoreCase(a)) {
                                        if (Chat.CurrentActive.isrv == -1)
                                            break;
                                        if (Chat.CurrentActive.isrv >= Chat.Connections.size())
                                            break;

                                        SERVERWINDOW sw = Chat.Connections.get(Chat.CurrentActive.isrv);
                                        if (sw.Windows.size() <= Chat.CurrentActive.iwnd || Chat.CurrentActive.iwnd == -1)
                                            break;
                                        IRCWINDOW wi = sw.Windows.get(Chat.CurrentActive.iwnd);
                                        if (!wi.IsChannel())
                                            break;
                                        NickOp(sw, wi, wb, i);
                                        break;
                                    }
                                }
                            }
                            return true;
                        }
                    }
                    return ret;
                }
            });

            wb.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        ChatReady = true;
                        // Flush text that arrived while the page was loading
                        for (int i = 0; i < Connections.size(); i++)
                        {
                            SERVERWINDOW sw = Connections.get(i);

                            if (Chat.CurrentActive.isrv == i && Chat.CurrentActive.iwnd == -1) {
                                if (sw.PendingActive.length() > 0) {
                                    Chat.AddText(sw.PendingActive);
                                    sw.PendingActive = new String("");
                                }
                                break;
                            } else {
                                if (sw.PendingActive.length() > 0) {
                                    sw.ServerText += sw.PendingActive;
                                    sw.PendingActive = new String("");
                                }
                            }
                            for (int y=0;y<sw.Windows.size();y++)
                            {
                                IRCWINDOW wi = sw.Windows.get(y);
                                if (Chat.CurrentActive.isrv == i && Chat.CurrentActive.iwnd == y)
                                {
                                    if (wi.PendingActive.length() > 0) {
                                        Chat.AddText(wi.PendingActive);
                                        wi.PendingActive = new String("");
                                    }
                                    break;
                                }
                                else {
                                    if (wi.PendingActive.length() > 0) {
                                        wi.t += wi.PendingActive;
                                        wi.PendingActive = new String("");
                                    }
                                }
                            }
                        }

                        boolean IsList = false;
                        if (Chat.CurrentActive.isrv != -1 && Chat.CurrentActive.isrv < Chat.Connections.size()) {
                            SERVERWINDOW sw = Chat.Connections.get(Chat.CurrentActive.isrv);
                            if (Chat.CurrentActive.iwnd < sw.Windows.size() && Chat.CurrentActive.iwnd != -1) {
                                IRCWINDOW li = sw.Windows.get(Chat.CurrentActive.iwnd);
                                if (li.IsList)
                                    IsList = true;
                            }
                        }
                        if (!IsList)
                            WbEnd();

                        if (BeginIS != -1)
                            ConnectInExistingChat(Chat.ch, BeginIS);
                        BeginIS = -1;
                    }
                }
            });
            wb.addJavascriptInterface(new jsi(), "BriveRa");
            String a = GetStringForActiveWindow();
            if (a == null) {
                a = String.format("%s%s", Func.GetHTMLPrefix(), Func.GetHTMLSuffix());
            }
            wbl(ch, a);
        }

        if (edt != null) {
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (Settings.EnableAutoComplete) {
                        String a = edt.getText().toString();
                        AutoComplete(a);
                    }
                }
            });
            edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId == EditorInfo.IME_NULL && event != null) ||
                            (actionId == EditorInfo.IME_ACTION_SEND)) {
                        String a = edt.getText().toString();
                        edt.getText().clear();

                        Chat.Execute(a, -1, -1);
                        return true;
                    }
                    return false;
                }
            });
        }
        if (Act_Main.AdsActive) {
            Func.BGAds(this, false);
            if (!HasShownAdsMessage) {
                HasShownAdsMessage = true;
                Toast(ch.getString(R.string.supportme), "Ads");
            }
        }

        if (Settings.InDebug)
            Func.ReleaseAds(this);
    }


    public static boolean StartChat(Context ct, int iS)
    {
        BeginIS = iS;
        if (ch == null) {
            Func.Start(ct, Chat.class);
            return false;
        }
        BeginIS = -1;
        return true;


    }

    public static void AutoCompleteForNewInterface(boolean force)
    {
        try {
            if (edta != null && (edta.isEmpty() || force))
            {
                edta.clear();
                int as = Chat.CurrentActive.isrv;
                if (as != -1) {
                    SERVERWINDOW cc = Chat.Connections.get(as);
                    int aw = Chat.CurrentActive.iwnd;
                    if (aw != -1) {
                        IRCWINDOW iw = cc.Windows.get(aw);
                        if (iw.IsChannel()) {
                            // Offer the nicks of the channel
                            for (int i = 0; i < iw.names.size(); i++) {
                                IRCNAME n = iw.names.get(i);
                                edta.add(new String(n.WithoutPrefix()));
                            }
                        }
                        else {
                            edta.add(new String(cc.s.nick));
                            edta.add(new String(iw.n));
                        }
                    } else {
                        edta.add(new String(cc.s.nick));
                    }

                    edt.setAdapter(edta);

                }
            }
        } catch (Throwable e)
        {

        }
    }

    public static boolean AutoComplete(String NotKey) {
        AutoCompleteForNewInterface(false);
        return false;
    }

    public void TextEffects() {

        final View vw = ch.findViewById(R.id.action_m2);
        Func.Popup(ch, vw,
                new int[] {
                        R.string.effects, R.drawable.ic_action_shuffle,
                        R.string.colors,  R.drawable.ic_action_edit,
                        R.string.pausetext,  R.drawable.ic_action_pause,
                        R.string.cleartext,  R.drawable.ic_action_cancel,
                        R.string.scripts,  R.drawable.ic_action_event,
                        R.string.themes,  R.drawable.ic_action_paste },
                new Func.PopupResponse() {
                    @Override
                    public void OnSelect(Context ct, int p) {
                        if (p == 0) {

                            Func.Popup(Chat.ch, vw,
                                    new int[]{
                                            R.string.bold, R.drawable.ic_action_edit,
                                            R.string.italics, R.drawable.ic_action_edit
                                    },
                                    new Func.PopupResponse() {
                                        @Override
                                        public void OnSelect(Context ct, int p) {
                                            String s1 = edt.getText().toString();
                                            if (p == 0) {
                                                s1 += String.format("%c", (int) 2);
                                            }
                                            if (p == 1) {
                                                s1 += String.format("%c", (int) 0x16);
                                            }
                                            edt.setText(s1);
                                            edt.setSelection(edt.getText().length());
                                            edt.requestFocus();
                                        }
                                    });
                        }
                        if (p == 1) {

                            if (Act_Main.Tirc3) {
                                final ArrayList<Func.PickQuestionItem> pps = new ArrayList<Func.PickQuestionItem>(0);
                                for (int i = 0; i < 16; i++) {
                                    Func.PickQuestionItem p4 = new Func.PickQuestionItem();
                                    p4.s = "";
                                    p4.drw = CreateDrawableOfIRCCOlor(i);
                                    pps.add(p4);
                                }

                                new Func.PickItemFragment(Chat.ch, new Func.PickCompleted() {

                                    @Override
                                    public void Done(int idx) {
                                        String s1 = edt.getText().toString();
                                        s1 += String.format("%c%d", (int) 3, idx + 1);
                                        edt.setText(s1);
                                        edt.setSelection(edt.getText().length());
                                        edt.requestFocus();

                                    }
                                }, Chat.ch.getString(R.string.colors), pps, null, null, true).show(Chat.ch.getSupportFragmentManager(), "");


                            } else {
                                QuickAction mQuickAction = new QuickAction(Chat.ch);
                                for (int i = 0; i < 16; i++) {
                                    ActionItem a = new ActionItem(i, " ", CreateDrawableOfIRCCOlor(i));
                                    a.E_TextSize = 22;

                                    mQuickAction.addActionItem(a);
                                }
                                mQuickAction.setOnActionItemClickListener(new net.londatiga.android.QuickAction.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(QuickAction source, int pos, int actionId) {

                                        String s1 = edt.getText().toString();
                                        s1 += String.format("%c%d", (int) 3, actionId + 1);
                                        edt.setText(s1);
                                        edt.setSelection(edt.getText().length());
                                        edt.requestFocus();
                                    }
                                });
                                View vw = Chat.ch.findViewById(R.id.action_m2);
                                if (vw == null)
                                    vw = Chat.wb;
                                mQuickAction.show(vw);
                            }

                        } else if (p == 2) {
                            IsPaused = !IsPaused;
                        } else if (p == 3) {
                            if (CurrentActive.isrv < Chat.Connections.size() && CurrentActive.isrv != -1) {


                                if (CurrentActive.iwnd == -1)
                                    Chat.Connections.get(CurrentActive.isrv).ServerText = new String();
                                else {
                                    Chat.Connections.get(CurrentActive.isrv).Windows.get(CurrentActive.iwnd).t = new String();
                                }
                                Chat.ActivateTab(CurrentActive.isrv, CurrentActive.iwnd);
                            }
                        } else if (p == 4) {
                            if (Act_Main.Tirc3) {
                                final ArrayList<Scripts.SCRIPT> ses = new ArrayList<Scripts.SCRIPT>(0);
                                final ArrayList<Func.PickQuestionItem> pps = new ArrayList<Func.PickQuestionItem>(0);

                                for (int i = 0; i < Scripts.AllScripts.size(); i++) {
                                    Scripts.SCRIPT s = Scripts.AllScripts.get(i);
                                    if (s.Trigger.length() > 0)
                                        continue;

                                    ses.add(s);
                                    Func.PickQuestionItem p4 = new Func.PickQuestionItem();
                                    p4.s = String.format("/%s", s.Name);
                                    p4.res = R.drawable.ic_action_event;
                                    pps.add(p4);
                                }

                                {
                                    Func.PickQuestionItem p4 = new Func.PickQuestionItem();
                                    p4.s = String.format("%s", Chat.this.getString(R.string.scripts));
                                    p4.res = R.drawable.ic_action_chat;
                                    pps.add(p4);
                                }
                                new Func.PickItemFragment(Chat.ch, new Func.PickCompleted() {

                                    @Override
                                    public void Done(int idx) {


                                        if (idx == pps.size()-1)
                                            Func.Start(Chat.ch, Scripts.class);
                                        else {
                                            if (idx < ses.size()) {
                                                Scripts.SCRIPT s = ses.get(idx);
                                                s.Run(Chat.CurrentActive.isrv,String.format("/%s",s.Name));
                                            }
                                        }
                                    }
                                }, Chat.ch.getString(R.string.scripts), pps, null, null, true).show(Chat.ch.getSupportFragmentManager(), "");
                            } else {
                                QuickAction mQuickAction = new QuickAction(Chat.ch);
                                for (int i = 0; i < Scripts.AllScripts.size(); i++) {
                                    Scripts.SCRIPT s = Scripts.AllScripts.get(i);
                                    if (s.Trigger.length() > 0)
                                        continue;

                                    ActionItem a = new ActionItem(i, String.format("/%s", s.Name), Chat.ch.getResources().getDrawable(R.drawable.ic_action_event));
                                    a.E_TextSize = 22;

                                    mQuickAction.addActionItem(a);
                                }
                                {
                                    ActionItem a = new ActionItem(-1, Chat.this.getString(R.string.scripts), Chat.ch.getResources().getDrawable(R.drawable.ic_action_chat));
                                    a.E_TextSize = 22;

                                    mQuickAction.addActionItem(a);
                                }

                                mQuickAction.setOnActionItemClickListener(new net.londatiga.android.QuickAction.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(QuickAction source, int pos, int actionId) {

                                        if (actionId == -1)
                                            Func.Start(Chat.ch, Scripts.class);
                                        else {
                                            if (actionId < Scripts.AllScripts.size()) {
                                                Scripts.SCRIPT s = Scripts.AllScripts.get(actionId);
                                                s.Run(Chat.CurrentActive.isrv,String.format("/%s",s.Name));
                                            }
                                        }
                                    }
                                });
                                View vw = Chat.ch.findViewById(R.id.action_m2);
                                if (vw == null)
                                    vw = Chat.wb;
                                mQuickAction.show(vw);
                            }
                        } else if (p == 5) {
                            Func.FillThemes();

                            String[] strid = new String[] {
                                    getString(R.string._default),
                                    getString(R.string.white),
                                    getString(R.string.gray),
                                    getString(R.string.black),
                                    getString(R.string.pink),
                                    getString(R.string.green),
                            };
                            int[] vx = new int[] {
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings
                            };
                            View vw = ch.findViewById(R.id.action_m2);
                            if (vw == null)
                                vw = wb;
                            Func.Popup2(Chat.ch,vw, strid, vx, new Func.PopupResponse() {
                                @Override
                                public void OnSelect(Context ct, int p) {
                                    if (p < Func.Themes.size()) {
                                        Func.CurrentTheme = Func.Themes.get(p);
                                        Settings.CTheme = p;
                                        Settings.Save(Chat.ch);
                                        ApplyColors();
                                    }
                                }
                            });

                        }

                    }
                });
    }


}
