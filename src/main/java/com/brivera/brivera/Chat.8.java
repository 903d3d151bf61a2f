package com.brivera.brivera;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import org.teleal.cling.support.model.PortMapping;

public class Chat extends ActionBarActivity {

    public static Random rand = new Random();

    public static class ACTIVEWINDOW {
        int isrv = -1;
        int iwnd = -1;
    }

    public static ACTIVEWINDOW CurrentActive = new ACTIVEWINDOW();

    public static class SERVERWINDOW {
        SERVER s;
        ArrayList<IRCWINDOW> Windows;
        public boolean HasUsedAltNick = false;
        public ArrayList<String> IgnoreNicks = new ArrayList<String>(0);
        Socket X = null;
        public Socket X2 = null;
        public boolean IsDCC = false;
        public OutputStream ostr = null;
        public InputStream istr = null;
        public int lit;
        public InetAddress WanIP = null;

        /**
         * Set to 2 when numeric 001 arrives.
         */
        public int status;
        /*
        0 - starting
        2 - connected
         */

        public int FindWindowFromName(String n) {
            for (int i = 0; i < Windows.size(); i++) {
                if (Windows.get(i).n.equalsIgnoreCase(n))
                    return i;
            }
            return -1;
        }


        public SERVERWINDOW() {
            HasUsedAltNick = false;
            rs = null;
            cset = new String();
            DCCX = null;
            DCCXPnpListener = null;
            hist = new IRCHISTORY();
            lit = 0;
            status = 0;
            MyTabHit = new Func.CGRect();
            rsname = new String();
            PendingActive = new String();
            PendingInput = new String();
            ServerText = new String();
            s = new SERVER();
            X = null;
            X2 = null;
            IsDCC = false;
            ostr = null;
            istr = null;
            Windows = new ArrayList<IRCWINDOW>(0);
            HasPassedStartup = false;
        }


        public String rsname;
        public String PendingInput;
        public String PendingActive;

        public String ServerText;
        public int listrow;
        public RunServer rs;
        public String cset;
        public PortMapping DCCXPnpListener;
        public Func.CGRect MyTabHit;

        public IRCHISTORY hist;
        public boolean HasPassedStartup;

        /**
         * Port stays 0, so bind(null) takes a free ephemeral port, and that port is the one
         * announced. If no IP is known, nothing is created. Any failure returns before the
         * connection is added.
         */
        public void BeginDCCChat(String n, boolean SSL) {
            int Port = 0;
            InetAddress IPToSend = null;
            if (Settings.UseLANIP)
                IPToSend = Func.MyLANIP();
            else
                IPToSend = Connections.get(CurrentActive.isrv).WanIP;
            if (IPToSend != null) {
                SERVERWINDOW c = new SERVERWINDOW();
                c.IsDCC = true;
                c.s.nick = new String(Connections.get(CurrentActive.isrv).s.nick);
                c.s.name = new String(n);
                try {
                    if (Port == 0) {
                        c.DCCX = new ServerSocket();
                        c.DCCX.bind(null);
                    } else {
                        c.DCCX = new ServerSocket(Port);
                    }
                    Port = c.DCCX.getLocalPort();
                    c.s.Port = Port;
                    // UPnP mapping is requested only when the WAN address is announced.
                    if (Settings.UseUPnP && !Settings.UseLANIP)
                        c.DCCXPnpListener = Func.UPnPOn(Port);

                    {
                        byte[] by = IPToSend.getAddress();
                        String ToPass = null;
                        // IPv4 addresses use the DCC numeric form. Any other address length is
                        // sent as toString().
                        if (by.length == 4) {
                            ToPass = Func.IP4ToDCC(by);
                        } else
                            ToPass = IPToSend.toString();
                        // Char 1 wraps the CTCP request as the protocol requires.
                        String x4 = String.format("/PRIVMSG %s :%cDCC CHAT chat %s %d%c", n, 1, ToPass
                                , Port, 1);
                        Chat.Execute(x4, CurrentActive.isrv, -1);
                    }
                } catch (Throwable r) {
                    return;
                }
                // The connection must be added before ActivateTab, because the tab index is
                // size()-1. The thread is started last.
                Chat.Connections.add(c);
                Thread th = new Thread(new RunServer(Chat.ch, c));
                ActivateTab(Chat.Connections.size() - 1, -1);
                th.start();
            }
        }

        /**
         * Strings are sent as UTF-8. Failures, including a null ostr, are printed and not passed
         * to the caller.
         */
        public void AddSend(String f) {
            try {
                byte[] b = f.getBytes("UTF-8");
                ostr.write(b);
            } catch (Throwable b) {
                b.printStackTrace();
            }
        }

        ServerSocket DCCX;

        /**
         * QUIT is sent only to servers, not to DCC peers. The index is found by identity and stays
         * -1 if this window is not in Connections.
         */
        public void DisconnectBegin(int tim) {
            if (!IsDCC)
                AddSend("QUIT :BriveRa for Android. Available @ Google Play.\r\n");
            int idx = -1;
            for (int j = 0; j < Chat.Connections.size(); j++) {
                SERVERWINDOW sw = Chat.Connections.get(j);
                if (sw == this) {
                    idx = j;
                    break;
                }
            }
            TimerServerQuit(idx, tim);
        }
    }

    public static class IRCHISTORY {
        int idx;
        ArrayList<String> h = new ArrayList<String>(0);

    }

    public static class IRCNAME {
        private String n;

        public IRCNAME() {
            n = new String();
        }

        public String nn() {
            return new String(n);
        }

        /**
         * Removes at most one leading @, +, & or ~.
         */
        public String WithoutPrefix() {
            if (n.length() == 0)
                return n;
            char n0 = n.charAt(0);
            if (n0 == '@' || n0 == '+' || n0 == '&' || n0 == '~' || n0 == '&')
                return n.substring(1);
            else
                return n;
        }

        public IRCNAME(String x) {
            n = new String(x);
        }

        char IsV() {
            if (n.length() == 0)
                return 0;
            else if (n.charAt(0) == '+')
                return n.charAt(0);
            else
                return 0;
        }

        /**
         * ~, &, @ and % all count as op-type prefixes here.
         */
        char IsO() {
            if (n.length() == 0)
                return 0;
            else {
                char c0 = n.charAt(0);
                if (c0 == '@' || c0 == '&' || c0 == '~' || c0 == '%')
                    return c0;
                else
                    return 0;
            }
        }

        /**
         * An op-type prefix takes priority over voice.
         */
        public char HasPrefix() {
            if (IsO() != 0)
                return IsO();
            else if (IsV() != 0)
                return IsV();
            else
                return 0;
        }

        /**
         * The order is ~, then &, then @, then %, then voiced (+), then everyone else. Within a
         * rank the own nick (ForNamesListNick) comes first, then names sorted case-insensitively.
         * Null input or any exception gives 0.
         */
        public static class wc implements Comparator<IRCNAME> {
            @Override
            public int compare(IRCNAME p1, IRCNAME p2) {
                if (p1 != null && p2 != null) {
                    try {


                        char o1 = p1.IsO();
                        char o2 = p2.IsO();
                        if ((o1 == 0) && (o2 != 0))
                            return 1;
                        else if ((o1 != 0) && (o2 == 0))
                            return -1;
                        else if ((o1 != 0) && (o2 != 0)) {
                            char c1 = o1;
                            char c2 = o2;

                            //~
                            if (c1 == '~' && c2 != '~')
                                return -1;
                            else if (c2 == '~' && c1 != '~')
                                return 1;

                            //&
                            if (c1 == '&' && c2 != '&')
                                return -1;
                            else if (c2 == '&' && c1 != '&')
                                return 1;

                            //@
                            if (c1 == '@' && c2 != '@')
                                return -1;
                            else if (c2 == '@' && c1 != '@')
                                return 1;

                            //%
                            if (c1 == '%' && c2 != '%')
                                return -1;
                            else if (c2 == '%' && c1 != '%')
                                return 1;
                        }
                        if ((p1.IsV() == 0) && (p2.IsV() != 0))
                            return 1;
                        else if ((p1.IsV() != 0) && (p2.IsV() == 0))
                            return -1;
                        else {
                            if (p1.n.equalsIgnoreCase(Chat.ForNamesListNick))
                                return -1;
                            else if (p2.n.equalsIgnoreCase(Chat.ForNamesListNick))
                                return 1;
                            else
                                return p1.n.compareToIgnoreCase(p2.n);
                        }
                    } catch (Throwable x) {
                        return 0;
                    }
                } else
                    return 0;
            }
        }
    }

    public static IRCWINDOW ForNamesList = null;
    public static String ForNamesListNick = new String();

    public static class IRCWINDOW {
        public int listrow;
        public int lit = 0;

        static int HotSplitPoint = 150000;
        public boolean RememberVisibleNL = false;
        public IRCHISTORY hist = new IRCHISTORY();
        public boolean IsList = false;
        public int litcount = 0;

        public Func.CGRect MyTabHit = new Func.CGRect();
        public int SplitPoint = 0;

        /**
         * The buffer is trimmed in two stages. When t first passes 150000 chars, its length is
         * recorded in SplitPoint. Once t passes 300000, everything before that mark is dropped.
         * Example: the mark is set at 150200; at 300010 chars t keeps the last 149810 chars and
         * the mark resets. Returns true only when text was dropped.
         */
        public boolean PerformLengthCheck() {
            boolean HasActuallyDone = false;
            if (t.length() > HotSplitPoint) {
                if (SplitPoint == 0) {
                    SplitPoint = t.length();
                }
                if (t.length() > HotSplitPoint * 2) {

                    if (SplitPoint < HotSplitPoint * 2) {
                        String a = t.substring(SplitPoint);
                        SplitPoint = 0;
                        t = a;
                        HasActuallyDone = true;
                    }
                }
            }
            return HasActuallyDone;
        }

        /**
         * Names starting with # or & are treated as channels.
         */
        public boolean IsChannel() {
            if (n.length() > 0 && (n.charAt(0) == '#' || n.charAt(0) == '&'))
                return true;
            else
                return false;
        }

        public ArrayList<IRCNAME> names = new ArrayList<IRCNAME>(0);

        public String LastPrefix = new String();
        public String PendingInput = new String();
        public String PendingActive = new String();
        public String n = new String();
        public String topic = new String();
        public String t = new String();

        public int FindName(String x) {
            IRCNAME inn = new IRCNAME(x);
            for (int i = 0; i < names.size(); i++) {
                IRCNAME nn = names.get(i);
                if (inn.n.equalsIgnoreCase(nn.n))
                    return i;
                else if (inn.HasPrefix() != 0 && inn.n.substring(1).equalsIgnoreCase(nn.n))
                    return i;
            }
            String[] prfx = new String[]{"@", "+", "~"};
            for (int yy = 0; yy < prfx.length; yy++) {
                inn.n = prfx[yy];
                inn.n += x;
                for (int i = 0; i < names.size(); i++) {
                    IRCNAME nn = names.get(i);
                    if (inn.n.equalsIgnoreCase(nn.n))
                        return i;
                }

            }
            return -1;
        }
    }

    public static class MyHandler extends Handler {
        public Context aa = null;

        public MyHandler(Context x, HRX hrr) {
            aa = x;
            hr = hrr;
        }

        public abstract static class HRX {
            public abstract void Handle(MyHandler sender, Message msg);
        }

        public HRX hr = null;

        /**
         * Messages are dropped when there is no handler or the message is null.
         */
        @Override
        public void handleMessage(Message msg) {
            if (hr != null)
                if (msg != null)
                    hr.Handle(this, msg);

        }
    }


    public static Chat ch = null;


    public static class IRCUSER {
        public String u = new String();
        public String n = new String();
        public String altn = new String();
        public String d = new String();
    }

    public static class CHANNELINLIST {
        String n = new String();
        int u;
        String t = new String();

        /**
         * Sorts channels by user count, highest first. A null entry compares equal to anything.
         */
        public static class wc implements Comparator<CHANNELINLIST> {
            @Override
            public int compare(CHANNELINLIST p1, CHANNELINLIST p2) {
                if (p1 != null && p2 != null) {

                    if (p1.u > p2.u)
                        return -1;
                    else if (p1.u < p2.u)
                        return 1;
                    else
                        return 0;
                } else
                    return 0;
            }
        }
    }

    public static ArrayList<CHANNELINLIST> ChannelsInList = new ArrayList<CHANNELINLIST>(0);

    public static class SERVER {
        int SSL;
        String name;
        String address;
        int Port;
        String nick;
        String email;
        String your_name;
        String password;
        String startup;

        public SERVER(SERVER s) {
            SSL = s.SSL;
            name = new String(s.name);
            address = new String(s.address);
            Port = s.Port;
            nick = new String(s.nick);
            email = new String(s.email);
            your_name = new String(s.your_name);
            password = new String(s.password);
            startup = new String(s.startup);
        }

        public SERVER() {
            SSL = 0;
            name = new String();
            address = new String();
            Port = 0;
            nick = new String();
            email = new String();
            your_name = new String();
            password = new String();
            startup = new String();
        }
    }

    public static ArrayList<SERVERWINDOW> Connections = new ArrayList<SERVERWINDOW>(0);


    public static class RunServer implements Runnable {

        public SERVERWINDOW s;

        public static class GetMyIP implements Runnable {

            SERVERWINDOW sww;

            public GetMyIP(SERVERWINDOW sw) {
                sww = sw;
            }


            /**
             * A failed lookup leaves WanIP unchanged.
             */
            @Override
            public void run() {
                try {
                    sww.WanIP = Func.MyWANIP();
                } catch (Throwable q) {

                }
            }
        }

        public String motd = new String();
        public String Pending = new String("");

        /**
         * Input can stop in the middle of a line. Whatever follows the last newline is kept in
         * Pending and put in front of the next chunk, so only complete lines are handled. A chunk
         * with no newline at all is stored whole and nothing is parsed yet.
         */
        public void Parse(String obj) {
            if (obj != null) {
                String f6 = obj;
                String f8 = null;
                String f9 = null;
                if (Pending.length() > 0)
                    f9 = Pending.concat(f6);
                else
                    f9 = f6;
                f8 = f9;

                {
                    ArrayList<String> ss = Func.TokOfTok(f8, "\n");

                    Pending = new String("");
                    if (ss.size() == 0) {
                        Pending = f8;
                    } else {

                        // Only text up to and including the last newline is split again. For "PING
                        // a\nPRI", "PING a\n" is parsed now and "PRI" waits for the next chunk.
                        if (!f8.endsWith("\n")) {
                            int cpx = f8.lastIndexOf('\n');
                            if (cpx == -1) {
                                Pending = f8;
                                return;
                            }
                            Pending = f8.substring(cpx + 1);
                            ss = Func.TokOfTok(f8.substring(0, f8.length() - Pending.length()), "\n");
                        }
                        for (int jS = 0; jS < ss.size(); jS++) {
                            String str = Chat.trimx(ss.get(jS));
                            // DCC lines are shown as chat from the peer (s.s.name) and are not
                            // parsed as IRC, so no scripts or numerics run for them.
                            if (s.IsDCC) {
                                String jm = new String(str);
                                String ttt;
                                Time today = new Time(Time.getCurrentTimezone());

                                today.setToNow();
                                if (Settings.TimeStamp)
                                    ttt = String.format("<b> %02d:%02d | </b><b>&lt;%s&gt;</b> %s<br>", today.hour, today.minute, s.s.name, Chat.estr(jm));
                                else
                                    ttt = String.format("<b>&lt;%s&gt;</b> %s<br>", s.s.name, Chat.estr(jm));
                                Chat.AddOrHilite(Index(), -1, ttt, true);
                            } else {
                                for (int y = 0; y < Scripts.AllScripts.size(); y++) {
                                    Scripts.SCRIPT s = Scripts.AllScripts.get(y);

                                    if (s.Trigger.length() != 0) {
                                        // matches() needs the regex to cover the whole line.
                                        if (str.matches(s.Trigger))
                                            s.Run(Chat.CurrentActive.isrv, str);
                                    }
                                }

                                Chat.RunServer.SPLITSTRUCT sss = Split(str);
                                if (sss == null)
                                    Func.nop();
                                else if (sss.nmbr > 0)
                                    ParseNumberOutput(sss);
                                else
                                    ParseNonNumberOutput(str, sss);
                            }

                        }
                    }


                }

            }
        }

        public void ParseNumberOutput(SPLITSTRUCT ss) {
            int j0 = ss.nmbr;
            IRCUSER cu = ss.Sender;
            if (j0 == 1)
                s.s.nick = ss.rmd;

            // Nick errors: the first one switches to the alternate nick once. Later ones send a
            // random "n" plus 0..9999, for example "n4821".
            if (j0 == 431 || j0 == 432 || j0 == 433) {
                if (s.HasUsedAltNick == false) {
                    s.AddSend(String.format("NICK %s\r\n", GetNick(true)));
                    s.HasUsedAltNick = true;
                } else {

                    s.AddSend(String.format("NICK %s\r\n", String.format("n%d", rand.nextInt(10000))));
                }
            }
            if (j0 == 321) { //channel list
                Toast(ls(R.string.gettingchannellist), s.s.name);
                ChannelsInList.ensureCapacity(1000);
            } else if (j0 == 322) {
                CHANNELINLIST cl = new CHANNELINLIST();

                {

                    String[] sx = ss.msg.split(" ");

                    if (sx.length > 0)
                        cl.n = new String(sx[0]);

                    if (sx.length > 1)
                        cl.u = Func.iv(sx[1]);
                    cl.t = new String(ss.stb);
                    // Channels with exactly 1 user are never stored. After 2000 entries, only
                    // channels with more than 5 users are added.
                    if (cl.u != 1 && (cl.u > 5 || ChannelsInList.size() < 2000)) {
                        ChannelsInList.add(cl);
                    }
                }
            } else if (j0 == 323) {//end of /list

                // Sorting comes first because the truncation below assumes the list is in
                // descending user order.
                Collections.sort(ChannelsInList, new CHANNELINLIST.wc());

                // A large list is cut at the first channel with 5 or fewer users, or at index
                // 1000, whichever comes first. Example: 1500 entries with 1200 above 5 users
                // leaves 1000.
                if (ChannelsInList.size() >= 1000) {
                    for (int jx = 0; jx < ChannelsInList.size(); jx++) {

                        if (ChannelsInList.get(jx).u > 5 && jx < 1000) {

                        } else {
                            ChannelsInList = new ArrayList<CHANNELINLIST>(ChannelsInList.subList(0, jx));
                            break;
                        }
                    }
                }

                String x = new String();
                x = x.concat(String.format("<b>%s</b> <hr>", s.s.name));
                x = x.concat(String.format("<table width=\"100%%\" border=\"0\"><tr><td width=\"10%%\"><b>%s</b></td><td width=\"5%%\"><b>%s</b></td><td width=\"85%%\"><b>%s</b></td></tr>\r\n", ls(R.string.channel), ls(R.string.users), ls(R.string.topic)));

                for (int i = 0; i < ChannelsInList.size(); i++) {
                    CHANNELINLIST cli = ChannelsInList.get(i);
                    if (cli.u != 1) {
                        String je = new String(cli.t);
                        x = x.concat(String.format("<tr><td><a href=\"channel:%s\" STYLE=\"text-decoration: underline\">%s</a></td><td>%d</td><td>%s</td></tr>\r\n", estr(cli.n.substring(1)), estr(cli.n), cli.u, estr(je)));
                    }
                }
                x = x.concat(String.format("</table>"));
                // The list window is filled only if CreateQuery returns an index inside Windows.
                int nidx = CreateQuery(Index(), "*list");
                if (nidx != -1 && nidx < s.Windows.size()) {
                    IRCWINDOW wi = s.Windows.get(nidx);
                    wi.IsList = true;
                    wi.t = new String(x);
                    ActivateTab(Index(), nidx);
                }
                // ChannelsInList is static and shared by all connections, so it is emptied once
                // the table is built.
                ChannelsInList.clear();

            } else if (j0 == 332) {//topic for channel
                int jx = s.FindWindowFromName(ss.msg);
                if (jx != -1) {
                    String tt9 = new String(ss.stb);
                    String tt = String.format("<b>&bull; TOPIC %s</b>: %s<br>", estr(ss.msg), estr(tt9));
                    s.Windows.get(jx).topic = new String(ss.stb);
                    AddTextFromThread(tt, jx);
                }

            } else if (j0 == 324) {//channel modes
                String[] sx = ss.msg.split(" ");
                int jx = -1;
                // Both the channel and the mode token are needed, so replies with fewer than 2
                // tokens are skipped.
                if (sx.length > 1) {
                    jx = s.FindWindowFromName(sx[0]);
                }
                if (jx != -1) {
                    String tt = String.format("<b>&bull; MODE %s</b>: %s<br>", estr(sx[0]), estr(sx[1]));
                    AddTextFromThread(tt, jx);
                }

            } else if (j0 == 366) { //end of /NAMES
                // The own nick is set before sorting because the comparator uses it to put that
                // nick first within its rank.
                ForNamesListNick = new String(s.s.nick);
                if (ForNamesList != null) {
                    Collections.sort(ForNamesList.names, new IRCNAME.wc());
                }

                // Resetting to null lets the next 353 choose its window again. A 353 for a channel
                // with no window is ignored.
                ForNamesList = null;
                UpdateList(true);
            } else if (j0 == 353) { ///NAMES
                // ForNamesList is static. The first 353 reply picks the window from the second
                // token of msg (for example "= #chan" gives "#chan") and clears its names. Later
                // 353 replies append to it until 366 arrives.
                if (ForNamesList == null) {
                    String[] stbefore = ss.msg.split(" ");
                    int jx = -1;
                    if (stbefore.length >= 2) {
                        jx = s.FindWindowFromName(stbefore[1]);
                    }

                    if (jx != -1) {
                        ForNamesList = s.Windows.get(jx);
                        ForNamesList.names.clear();
                    }
                }
                if (ForNamesList != null) {
                    String[] xs = ss.stb.split(" ");
                    for (int i = 0; i < xs.length; i++) {
                        String sx = xs[i];
                        if (sx.length() == 0) {
                            continue;
                        } else {
                            IRCNAME inx = new IRCNAME(sx);
                            ForNamesList.names.add(inx);
                        }
                    }
                }

            } else {
                if (j0 == 375) {//start of motd
                    motd = new String();
                }

                // End of MOTD starts the WAN IP lookup. In this code WanIP is set only there, so a
                // DCC offer that needs the WAN address does nothing before this point.
                if (j0 == 376) { //end of motd
                    new Thread(new GetMyIP(s)).start();
                    s.ServerText = s.ServerText + motd;
                    motd = new String();
                    ActivateTab(Index(), -1);
                    AddTextFromThread("</span>", -1);
                    if (Settings.InDebug)
                        s.AddSend("JOIN #test\r\n");
                    // Every window that is a channel is joined again, which restores channels kept
                    // across a reconnect.
                    for (int j = 0; j < s.Windows.size(); j++)
                        if (s.Windows.get(j).IsChannel())
                            s.AddSend(String.format("JOIN %s\r\n", s.Windows.get(j).n));
                }

                String text = new String();
                // 001 marks the connection as connected (status 2) and records the sender as the
                // server name.
                if (j0 == 1) {
                    String ttt;
                    s.status = 2;
                    s.rsname = cu.n;
                    ttt = String.format("</span><b>%s</b><hr><b>%03d</b> ", ls(R.string.connected), j0);
                    text = new String(ttt);
                } else {
                    String ttt;
                    ttt = String.format("<b>%03d</b> ", j0);
                    text = new String(ttt);
                }
                if (j0 == 372) {
                    text = " ";
                    String oo = null;

                    String a3 = Chat.estr2(ss.stb, true, false);
                    oo = a3;

                    text = text + oo;
                } else {
                    text = text + estr(ss.stb);
                }
                text = text + "<br>";
                // MOTD lines are collected in motd and added to ServerText at 376, not shown line
                // by line.
                if (j0 == 372)
                    motd = motd + text;
                else
                    AddTextFromThread(text, -1);
                // This span is opened at 375 and closed by the "</span>" sent at 376 (or at 001).
                if (j0 == 375)
                    AddTextFromThread("<span class=\"jspace\">", -1);
                if (j0 == 376) {
                    Func.EndIdent();
                    // Startup commands run only on the first MOTD end for this connection. If no
                    // line is left after trimming, JoinAnother is called.
                    if (!s.HasPassedStartup) {
                        String ttt = String.format("<marquee>=== %s %s ===</marquee>", ls(R.string.welcometo), estr(s.rsname));
                        AddTextFromThread(ttt, -1);
                        s.HasPassedStartup = true;
                        String[] top = s.s.startup.split("\n");
                        boolean HasS = false;
                        for (int hh = 0; hh < top.length; hh++) {
                            String a = Chat.trimx(top[hh]);
                            if (a.length() == 0)
                                continue;
                            HasS = true;
                            Execute(a, -1, -1);
                        }
                        if (!HasS) {
                            JoinAnother();
                        }
                    }


                }
            }
        }

        class SPLITSTRUCT {
            public IRCUSER Sender = new IRCUSER();
            int nmbr = 0;
            public String msgorcommand = new String();
            public String msg = new String();
            public String stb = new String();

            public String rmd = new String();
        }

    }
}
