/*
 * Builds and drives the viewer's top bar: a row of header buttons, each paired with an icon
 * button, plus window buttons, a host label and six PaintPopup drop-down menus filled with
 * CustomButton items. After construction, initialize() must run before anything else: it creates
 * the header and icon buttons, loads widths for the selected language, places everything with
 * absolute bounds, wires listeners, builds the popups and then calls setButtonMode(0) to disable
 * the menu items. setButtonMode(1) later enables items from the session's feature bitmask and the
 * user and account types. Clicks reach actionPerformed (popup items and icon buttons) or
 * mouseClicked and mousePressed (header and window buttons), which call cmd* methods that mostly
 * hand off to the JScreenViewer and main frame, both fetched lazily from AppContext. The tool and
 * addition icons remember the last action used, so clicking them repeats that action.
 */
package ui;

import app.AppContext;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.FeatureFlags;
import com.SessionInfo;

import resource.ImageResources;

import decorder.scapDec.JScreenViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ui.widget.ScreenshotDialog;
import ui.action.SendAction;
import ui.popup.PaintPopup;

/**
 * The panel registers itself as the listener for its own buttons and popup items, so the handlers
 * below tell events apart by comparing the event source with the button fields.
 */
public class UpperPanel extends JPanel
    implements ActionListener, ComponentListener,MouseListener,MouseMotionListener{

    /**
     * Only resizing affects layout; the other component callbacks and the mouse enter and exit
     * callbacks are required by the interfaces and do nothing.
     */
    @Override
	public void componentHidden(ComponentEvent e) {}

    @Override
	public void componentMoved(ComponentEvent e) {}

    /**
     * The window buttons and the host label are positioned from getWidth(), so they must be
     * recomputed on every resize; the header row starts at fixed x positions and is left alone.
     */
    @Override
	public void componentResized(ComponentEvent e) {
        setBoundsSystemBtn();
        setBoundsHostInfo();
    }

    @Override
	public void componentShown(ComponentEvent e) {}

    @Override
	public void mouseEntered(MouseEvent e) {}

    @Override
	public void mouseExited(MouseEvent e) {}

    /**
     * Stores the SendAction that holds the key and mouse control state and the data channel used
     * by cmdCtrlAltDel; no child components are created here, so every button field stays null
     * until initialize() runs.
     */
    public UpperPanel(SendAction sendAction) {
    	super();
        sndAct = sendAction;

        // Registration happens before initialize(), so code that fetches this panel from
        // AppContext in between sees a panel whose button and popup fields are still null.
        AppContext.getInstance().setUpperPanel(this);
    }

    /**
     * Only hides the bar; the width and height arguments are not read.
     */
    public void resizeFull(int width, int height) {
        setVisible(false); 
    }

    /**
     * Flag 0 puts the bar into its not-yet-connected state and flag 1 into its connected state;
     * any other value changes no buttons. The preferences menu call runs first and disables that
     * menu item only for flag 0, enabling it for every other flag.
     */
    public void setButtonMode(int flag){
        checkAppleMenuEnable(flag);

        switch(flag){
        // Disables the popup items and the icon buttons; the header text buttons, the window
        // buttons and closeBtn are not touched here, so the headers still open their popups, which
        // then show disabled items.
        case 0:
            //초기 연결전 버튼 속성

            // 플래시 팝업 메뉴 속성
            reConnectionBtn.setEnabled(false);  // 재연결 불가
            settingBtn      .setEnabled(false);                   //컨트롤 설정 불가능
            alwaysTopBtn    .setEnabled(false);
            reportPageBtn   .setEnabled(false);
            revFolderBtn    .setEnabled(false);
            revListBtn      .setEnabled(false);
            sesSndBtn       .setEnabled(false);
            viewerLockBtn   .setEnabled(false);
            rcPlayerBtn     .setEnabled(false);
            remoteRebootBtn .setEnabled(false);
            safeModeBtn     .setEnabled(false);
            adminAccountBtn .setEnabled(false);

            mousekbIconBtn   .setEnabled(false);
            painterIconBtn   .setEnabled(false);
            screenIconBtn    .setEnabled(false);
            toolIconBtn      .setEnabled(false);
            additionIconBtn  .setEnabled(false);

          // 제어 메뉴 속성
            mousekbCtlBtn   .setEnabled(false);
            mouseTraceBtn   .setEnabled(false);
            lazerArrowBtn   .setEnabled(false);
            lazerCircleBtn  .setEnabled(false);
            ctrlaltdelBtn   .setEnabled(false);


            //그리기 버튼 속성
            shapePaintBtn   .setEnabled(false);
            linePaintBtn    .setEnabled(false);
            rectPaintBtn    .setEnabled(false);
            circlePaintBtn  .setEnabled(false);
            arrowPaintBtn   .setEnabled(false);
            lineThickBtn    .setEnabled(false);
            lineColorBtn    .setEnabled(false);
            allEraseBtn     .setEnabled(false);
            crossPaintBtn   .setEnabled(false);

            // 화면 메뉴 속성
            scrSettingBtn   .setEnabled(false);
            rmtMntorBtn     .setEnabled(false);
            scrNavigatorBtn .setEnabled(false);
            scrUserratioBtn .setEnabled(false);
            scrAutoratioBtn .setEnabled(false);
            scrRealratioBtn .setEnabled(false);
            scrFullBtn      .setEnabled(false);
            // rmtScrLock is only created when appType is 1 (see __addPopupMenu), so this guard
            // keeps the call off a null field.
            if(AppContext.appType == 1)
				rmtScrLock.setEnabled(false);

            //기능 메뉴 속성
            scrSaveBtn      .setEnabled(false);
            urlSndBtn       .setEnabled(false);
            fleSndBtn       .setEnabled(false);
            fleRcvBtn       .setEnabled(false);
            clpBrdBtn       .setEnabled(false);
            scrSndBtn       .setEnabled(false);
            chatBtn         .setEnabled(false);
            recordBtn       .setEnabled(false);
            langConvBtn     .setEnabled(false);

            //부가기능 속성
            favBtn          .setEnabled(false);
            sysinfoBtn      .setEnabled(false);
            prsinfoBtn      .setEnabled(false);
            // The navigator button is hidden rather than disabled; both connected variants enable
            // it and make it visible again.
            navigatorBtn    .setVisible(false);
            break;
        // isHostInfoViewing is set before the connected setup so that its final setBoundsHostInfo
        // call shows the full host text instead of the short label.
        case 1:
            //처음 연결된 상태 버튼 속성
            isHostInfoViewing = true;
            setButtonModeConnected();
            break;

        default:
            break;
        }
    }

    /**
     * windowMode 1 selects the child variant and modes 0 and 2 the main variant; any other value
     * leaves every button as it was. The variants differ only in detail: the main one reads the
     * mask as a long, enables rmtScrLock for appType 1 and does not force file transfer off for
     * userType 2.
     */
    public void setButtonModeConnected() {
        if (AppContext.windowMode == 1) {
        	setButtonModeOnChild();
            return;
        } else if( AppContext.windowMode == 0 ) {
        	setButtonModeOnMain();
            return;
        } else if( AppContext.windowMode == 2 ) {
            setButtonModeOnMain();
            return;
        }
    }

    /**
     * Most feature-gated buttons are only ever enabled here, never disabled, so a button whose bit
     * is clear keeps the state it already had, which is disabled when setButtonMode(0) ran first.
     */
    public void setButtonModeOnChild(){
        SessionInfo sessioninfo = AppContext.getInstance().getSessionInfo();
        // configFunc is a bitmask of features; each test of the form (configFunc & flag) > 0
        // enables a button only when that flag's bit is set in the session's configuration.
        int configFunc = new Integer(sessioninfo.configFunction);

        //컨트롤 설정 버튼 활성화
        reConnectionBtn .setEnabled(false);
        settingBtn      .setEnabled(true);               //컨트롤 설정 활성화
        alwaysTopBtn    .setEnabled(true);               //항상위에 버튼 활성화
        reportPageBtn   .setEnabled(true);
        revFolderBtn    .setEnabled(true);  // 받은파일 보관함 버튼 활성화
        revListBtn      .setEnabled(true);               // 받은이력파일 버튼 활성화


        // 적용 정보에 따른 버튼
        if((configFunc & FeatureFlags.sessionShare) > 0 && AppContext.userType == 1)//세션공유 보내기 버튼 활성화
            sesSndBtn.setEnabled(true);
        viewerLockBtn   .setEnabled(true);  // 서버 조작 제한 버튼 토글 활성화
        rcPlayerBtn     .setEnabled(true);                      // 원격재생 버튼 활성화

        // For userType 1, remote reboot follows its feature bit, accountType 1 enables safe mode
        // and disables the admin-account item, and accountType 2 does the reverse; any other
        // account type leaves both unchanged. Every other user type gets all three reconnect
        // variants disabled.
        if(AppContext.userType == 1 ) {
            if( (configFunc & FeatureFlags.remoteReboot) > 0 ) // 원격 리부팅 접속 버튼 활성화
                remoteRebootBtn.setEnabled(true);

            if(AppContext.accountType == 1)    {
                adminAccountBtn.setEnabled(false);
                safeModeBtn.setEnabled(true);           // 세이프모드 버튼 활성화
            } else if(AppContext.accountType == 2) {
                adminAccountBtn.setEnabled(true);       // 관리자 계정 버튼 활성화
                safeModeBtn.setEnabled(false);
            }
        } else {
            remoteRebootBtn .setEnabled(false);
            safeModeBtn     .setEnabled(false);
            adminAccountBtn .setEnabled(false);
        }

        closeBtn.setEnabled(true);               // 프로그램 종료 버튼 활성화

        // 메인 아이콘 버튼 활성화
        mousekbBtn      .setEnabled(true);            // 원격제어 버튼 활성화
        painterBtn      .setEnabled(true);                    // 그리기 버튼 활성화
        screenBtn      .setEnabled(true);                  // 화면 설정 버튼 활성화
        toolBtn          .setEnabled(true);                  // 도구 버튼 활성화
        additionBtn      .setEnabled(true);               // 부가기능 버튼 활성화

        // 아이콘 버튼 활성화
        screenIconBtn    .setEnabled(true);                   // 화면 설정 활성화
        toolIconBtn      .setEnabled(true);                   // 도구 아이콘 활성화
        // For userType 2 the addition icon is not enabled here and keeps its earlier state.
        if(AppContext.userType != 2)
            additionIconBtn.setEnabled(true);  // 부가기능 아이콘 활성화

        // 적용 정보에 따른 버튼
        if( ((configFunc & FeatureFlags.mouseControl) > 0)
             && ((configFunc & FeatureFlags.keyControl) > 0) ) {                       // 원격제어 버튼 활성화
            mousekbIconBtn   .setEnabled(true);
            mousekbCtlBtn   .setEnabled(true);
        }

        if( (configFunc & FeatureFlags.mouseTrace) > 0)
            mouseTraceBtn.setEnabled(true);
        if( (configFunc & FeatureFlags.laserPointer) > 0) {
            lazerArrowBtn.setEnabled(true);
            lazerCircleBtn.setEnabled(true);
        }

        if( (configFunc & FeatureFlags.ctrlAltDel) > 0)
            ctrlaltdelBtn.setEnabled(true);

        if( (configFunc & FeatureFlags.draw) > 0) {
            painterIconBtn   .setEnabled(true);        // 그리기 아이콘 활성화
            shapePaintBtn   .setEnabled(true);
            linePaintBtn    .setEnabled(true);
            rectPaintBtn    .setEnabled(true);
            circlePaintBtn  .setEnabled(true);
            arrowPaintBtn   .setEnabled(true);
            
            // Thickness, colour and erase-all are enabled only when the viewer is in mode 1 at the
            // moment of connecting, the mode cmdCloseDraw treats as drawing; in this class only
            // the setButtonMode paths change these three.
            if(getScreenViewer().getViewerMode() != 1) {
            		lineThickBtn    .setEnabled(false);
            		lineColorBtn    .setEnabled(false);
            		allEraseBtn     .setEnabled(false);
            }
            else {
        		lineThickBtn    .setEnabled(true);
        		lineColorBtn    .setEnabled(true);
        		allEraseBtn     .setEnabled(true);
            }
            
            
            crossPaintBtn   .setEnabled(true);
        }

        scrSettingBtn   .setEnabled(true);            // 화면 설정 버튼 활성화
        rmtMntorBtn     .setEnabled(true);              // 원격모니터링 버튼 활성화
        scrNavigatorBtn .setEnabled(true);          // 네비게이터창 버튼 활성화
        scrUserratioBtn .setEnabled(true);          // 사용자 입력 배율 버튼 활성화
        scrAutoratioBtn .setEnabled(true);          // 적절배율 버튼 활성화
        scrRealratioBtn .setEnabled(true);          // 실제크기 버튼 활성화
        scrFullBtn      .setEnabled(true);                   // 전체화면버튼 활성화

        if( (configFunc & FeatureFlags.screenCapture) > 0)
            scrSaveBtn  .setEnabled(true);                      // 화면 캡쳐버튼 활성화
        if( (configFunc & FeatureFlags.urlSend) > 0)
            urlSndBtn   .setEnabled(true);                          // URL 전송버튼 활성화
        if( (configFunc & FeatureFlags.fileTransfer) > 0) {
            fleSndBtn   .setEnabled(true);                         // 파일 보내기버튼 활성화
            fleRcvBtn   .setEnabled(true);                       // 파일 가져오기버튼 활성화
        }

        // This override runs after the file-transfer bit test, so for userType 2 the two file
        // buttons end up disabled whatever the bit says; moving it above the bit test would let
        // the bit enable them again.
        if(AppContext.userType == 2)
        {
            fleSndBtn   .setEnabled(false);
            fleRcvBtn   .setEnabled(false);
        }

        // The userType 2 check sits inside the bit block, after the enable, so the clipboard item
        // ends disabled for that user type even when the bit is set.
        if( (configFunc & FeatureFlags.clipboard) > 0)       {
            clpBrdBtn   .setEnabled(true);                   // 클립보드 버튼 활성화
            if(AppContext.userType == 2)
                clpBrdBtn .setEnabled(false);
        }

        if( (configFunc & FeatureFlags.chat) > 0)
            chatBtn     .setEnabled(true);                                  // 채팅창 버튼 활성화

        // Like the file buttons, chat is forced off for userType 2 after its bit test.
        if(AppContext.userType == 2)
            chatBtn.setEnabled(false);

        // Recording is gated by bit 0x400 of the same mask, written as a literal rather than a
        // FeatureFlags constant.
        if( (configFunc & 0x400) > 0)
            recordBtn   .setEnabled(true);                                      // 녹음 버튼 활성화


        // The language key item is enabled whatever the mask holds.
        langConvBtn .setEnabled(true);                          // 언어 변경 키 버튼 활성화

        // Favorites, system info and process info are offered only to userType 1, each behind its
        // own bit; other user types keep the earlier state.
        if(AppContext.userType == 1) {
            if( (configFunc & FeatureFlags.favorite) > 0)
                favBtn  .setEnabled(true); // 즐겨찾기 버튼 활성화

            if( (configFunc & FeatureFlags.systemInfo) > 0)
                 sysinfoBtn.setEnabled(true);                          // 시스템정보 버튼 활성화

            if( (configFunc & FeatureFlags.processInfo) > 0)
                 prsinfoBtn.setEnabled(true);                  // 프로세스 정보
        }

        // The window buttons and the navigator are enabled, and the navigator is shown again after
        // being hidden in mode 0.
        sysMaxBtn.setEnabled(true);  // 최대화 버튼 활성화
        sysMiniBtn.setEnabled(true);  // 최소화 버튼 활성화
        navigatorBtn.setEnabled(true);  // 오른쪽 네비게이터창 버튼 활성화
        navigatorBtn.setVisible(true);
        // Refreshes the host label, which now shows the full text if isHostInfoViewing was set by
        // setButtonMode(1).
        this.setBoundsHostInfo();
    }

    /**
     * Applies the same rules as setButtonModeOnChild, except that rmtScrLock is enabled for
     * appType 1 and file transfer is not forced off for userType 2; configOpt is read and printed
     * but no button depends on it.
     */
    public void setButtonModeOnMain() {
        SessionInfo sessioninfo = AppContext.getInstance().getSessionInfo();
        // The mask is widened to long here, while the child variant holds it as an int; both test
        // the same FeatureFlags bits.
        long configFunc = Long.valueOf(sessioninfo.configFunction);
        long configOpt  = Long.valueOf(sessioninfo.configOption);

        // Console output of the two configuration values only; nothing below reads these prints.
        System.out.println("----------------------- configFunc : "  + configFunc);
        System.out.println("----------------------- configFunc : "  + configFunc);
        System.out.println("----------------------- configFunc : "  + configFunc);
        System.out.println("----------------------- configFunc : "  + configFunc);
        System.out.println("----------------------- configFunc : "  + configFunc);
        System.out.println("----------------------- configFunc : "  + configFunc);
        System.out.println("----------------------- configOpt : "   + configOpt);
        System.out.println("----------------------- configOpt : "   + configOpt);
        System.out.println("----------------------- configOpt : "   + configOpt);
        System.out.println("----------------------- configOpt : "   + configOpt);
        System.out.println("----------------------- configOpt : "   + configOpt);
        System.out.println("----------------------- configOpt : "   + configOpt);

        reConnectionBtn .setEnabled(false);
        settingBtn      .setEnabled(true);               //컨트롤 설정 활성화
        alwaysTopBtn    .setEnabled(true);               //항상위에 버튼 활성화
        reportPageBtn   .setEnabled(true);
        revFolderBtn    .setEnabled(true);  // 받은파일 보관함 버튼 활성화
        revListBtn      .setEnabled(true);               // 받은이력파일 버튼 활성화


        // 적용 정보에 따른 버튼
        if( ((configFunc & FeatureFlags.sessionShare) > 0)
             && (AppContext.userType == 1)
           )        //세션공유 보내기 버튼 활성화
            sesSndBtn.setEnabled(true);
        viewerLockBtn   .setEnabled(true);  // 서버 조작 제한 버튼 토글 활성화
        rcPlayerBtn     .setEnabled(true);                      // 원격재생 버튼 활성화

        // Same reboot, safe-mode and admin-account rules as in the child variant: accountType 1
        // gives safe mode, accountType 2 gives the admin item, other user types lose all three.
        if(AppContext.userType == 1 ) {
            if( (configFunc & FeatureFlags.remoteReboot) > 0 ) // 원격 리부팅 접속 버튼 활성화
                remoteRebootBtn.setEnabled(true);

            if(AppContext.accountType == 1)    {
                adminAccountBtn.setEnabled(false);
                safeModeBtn.setEnabled(true);           // 세이프모드 버튼 활성화
            } else if(AppContext.accountType == 2) {
                adminAccountBtn.setEnabled(true);       // 관리자 계정 버튼 활성화
                safeModeBtn.setEnabled(false);
            }
        } else {
            remoteRebootBtn .setEnabled(false);
            safeModeBtn     .setEnabled(false);
            adminAccountBtn .setEnabled(false);
        }

        closeBtn.setEnabled(true);               // 프로그램 종료 버튼 활성화

        // 메인 아이콘 버튼 활성화
        mousekbBtn      .setEnabled(true);            // 원격제어 버튼 활성화
        painterBtn      .setEnabled(true);                    // 그리기 버튼 활성화
        screenBtn      .setEnabled(true);                  // 화면 설정 버튼 활성화
        toolBtn          .setEnabled(true);                  // 도구 버튼 활성화
        additionBtn      .setEnabled(true);               // 부가기능 버튼 활성화

        // 아이콘 버튼 활성화
        screenIconBtn    .setEnabled(true);                   // 화면 설정 활성화
        toolIconBtn      .setEnabled(true);                   // 도구 아이콘 활성화
        if(AppContext.userType != 2)
            additionIconBtn.setEnabled(true);  // 부가기능 아이콘 활성화

        // 적용 정보에 따른 버튼
        if( ((configFunc & FeatureFlags.mouseControl) > 0)
             	&& ((configFunc & FeatureFlags.keyControl) > 0) ) {                       // 원격제어 버튼 활성화
            mousekbIconBtn   .setEnabled(true);
            mousekbCtlBtn   .setEnabled(true);
        }

        if( (configFunc & FeatureFlags.mouseTrace) > 0)
            mouseTraceBtn.setEnabled(true);
        if( (configFunc & FeatureFlags.laserPointer) > 0) {
            lazerArrowBtn.setEnabled(true);
            lazerCircleBtn.setEnabled(true);
        }

        if( (configFunc & FeatureFlags.ctrlAltDel) > 0)
            ctrlaltdelBtn.setEnabled(true);

        // As in the child variant, the thickness, colour and erase items are enabled only when the
        // viewer is already in mode 1.
        if( (configFunc & FeatureFlags.draw) > 0) {
            painterIconBtn   .setEnabled(true);        // 그리기 아이콘 활성화
            shapePaintBtn   .setEnabled(true);
            linePaintBtn    .setEnabled(true);
            rectPaintBtn    .setEnabled(true);
            circlePaintBtn  .setEnabled(true);
            arrowPaintBtn   .setEnabled(true);
            
            if(getScreenViewer().getViewerMode() != 1) {
        		lineThickBtn    .setEnabled(false);
        		lineColorBtn    .setEnabled(false);
        		allEraseBtn     .setEnabled(false);
            }
            else {
        		lineThickBtn    .setEnabled(true);
        		lineColorBtn    .setEnabled(true);
        		allEraseBtn     .setEnabled(true);
            }
            
            crossPaintBtn   .setEnabled(true);
        }

        scrSettingBtn   .setEnabled(true);            // 화면 설정 버튼 활성화
        rmtMntorBtn     .setEnabled(true);              // 원격모니터링 버튼 활성화
        scrNavigatorBtn .setEnabled(true);          // 네비게이터창 버튼 활성화
        scrUserratioBtn .setEnabled(true);          // 사용자 입력 배율 버튼 활성화
        scrAutoratioBtn .setEnabled(true);          // 적절배율 버튼 활성화
        scrRealratioBtn .setEnabled(true);          // 실제크기 버튼 활성화
        scrFullBtn      .setEnabled(true);                   // 전체화면버튼 활성화

        // The lock item exists only for appType 1, matching the condition under which
        // __addPopupMenu creates it.
        if(AppContext.appType == 1)
        	rmtScrLock.setEnabled(true);  //원격 화면 잠금 버튼 활성화

        if( (configFunc & FeatureFlags.screenCapture) > 0)
            scrSaveBtn  .setEnabled(true);                      // 화면 캡쳐버튼 활성화
        if( (configFunc & FeatureFlags.urlSend) > 0)
            urlSndBtn   .setEnabled(true);                          // URL 전송버튼 활성화
        // Unlike the child variant, no userType 2 override follows, so on the main window the file
        // buttons follow the feature bit alone for every user type.
        if( (configFunc & FeatureFlags.fileTransfer) > 0) {
            fleSndBtn   .setEnabled(true);                         // 파일 보내기버튼 활성화
            fleRcvBtn   .setEnabled(true);                       // 파일 가져오기버튼 활성화
        }

        if( (configFunc & FeatureFlags.clipboard) > 0)       {
            clpBrdBtn   .setEnabled(true);                   // 클립보드 버튼 활성화
            if(AppContext.userType == 2)
                clpBrdBtn .setEnabled(false);
        }

        if( (configFunc & FeatureFlags.chat) > 0)
            chatBtn     .setEnabled(true);                                  // 채팅창 버튼 활성화

        if(AppContext.userType == 2)
            chatBtn.setEnabled(false);

        // The same raw 0x400 bit as in the child variant, written as a long literal to match the
        // long mask.
        if( (configFunc & 0x400L) > 0)
            recordBtn   .setEnabled(true);                                      // 녹음 버튼 활성화


        langConvBtn .setEnabled(true);                          // 언어 변경 키 버튼 활성화

        if(AppContext.userType == 1) {
            if( (configFunc & FeatureFlags.favorite) > 0)
                favBtn  .setEnabled(true); // 즐겨찾기 버튼 활성화

            if( (configFunc & FeatureFlags.systemInfo) > 0)
                 sysinfoBtn.setEnabled(true);                          // 시스템정보 버튼 활성화

            if( (configFunc & FeatureFlags.processInfo) > 0)
                 prsinfoBtn.setEnabled(true);                  // 프로세스 정보
        }

        sysMaxBtn.setEnabled(true);  // 최대화 버튼 활성화
        sysMiniBtn.setEnabled(true);  // 최소화 버튼 활성화
        navigatorBtn.setEnabled(true);  // 오른쪽 네비게이터창 버튼 활성화
        navigatorBtn.setVisible(true);
        this.setBoundsHostInfo();
    }

    /**
     * Only makes the reconnect item usable again; every other button keeps its state.
     */
    public void setInterruptSession() {
        reConnectionBtn .setEnabled(true);             // 재연결 활성화
    }
    public void setCurImage1(Image img) {
    }

    /**
     * Pixel widths of the five header text buttons for each language; the layout in initialize()
     * places each one right after its 30-pixel icon, so these values set where every later button
     * lands.
     */
    final int WIDTH_KOR_MOUSEKB = 115;
    final int WIDTH_KOR_DRAW = 50;
    final int WIDTH_KOR_SCREEN = 42;
    final int WIDTH_KOR_TOOL = 42;
    final int WIDTH_KOR_ADDITION = 62;

    final int WIDTH_JP_MOUSEKB = 140;
    final int WIDTH_JP_DRAW = 45;
    final int WIDTH_JP_SCREEN = 45;
    final int WIDTH_JP_TOOL = 60;
    final int WIDTH_JP_ADDITION = 63;

    final int WIDTH_ZH_MOUSEKB = 125;
    final int WIDTH_ZH_DRAW = 45;
    final int WIDTH_ZH_SCREEN = 45;
    final int WIDTH_ZH_TOOL = 45;
    final int WIDTH_ZH_ADDITION = 63;

    final int WIDTH_EN_MOUSEKB = 70;
    final int WIDTH_EN_DRAW = 45;
    final int WIDTH_EN_SCREEN = 60;
    final int WIDTH_EN_TOOL = 55;
    final int WIDTH_EN_ADDITION = 90;


    /**
     * Filled by loadTopMenuWidth and read through the getters during layout; they are zero until
     * that method runs, which is why initialize() calls it before any setBounds on the header row.
     */
    int width_mousekb;
    int width_draw;
    int width_screen;
    int width_tool;
    int width_addition;

    private int getWidthMousekb() { return width_mousekb;}
    private int getWidthDraw() { return width_draw;}
    private int getWidthScreen() { return width_screen;}
    private int getWidthTool() { return width_tool;}
    private int getWidthAddition() { return width_addition;}


    /**
     * Selects header and popup widths from AppContext.language: 0, 1 and 2 have their own tables,
     * and any other value falls through to the English set. The popup widths must be chosen before
     * __addPopupMenu, which derives every item's width from them; m_rvFlPopupMenuWidth is not
     * changed here.
     */
    public void loadTopMenuWidth() {
    	int selLanguage = AppContext.language;

        if(selLanguage == 0) {
            System.out.println("------- language korea ---------");
            width_mousekb = WIDTH_KOR_MOUSEKB;
            width_draw = WIDTH_KOR_DRAW;
            width_screen = WIDTH_KOR_SCREEN;
            width_tool = WIDTH_KOR_TOOL;
            width_addition = WIDTH_KOR_ADDITION;

            // Width of the flash popup used for appType 0; its items are this width minus 20
            // pixels of side margins.
            m_flPopupMenuWidth = 280;

            m_mkPopupMenuWidth = 200; /* 컨트롤 메뉴 넓이 */
            m_paPopupMenuWidth = 150; /* 그리기 메뉴 넓이 */
            m_scrPopupMenuWidth = 150; /* 스크린 메뉴 넓이 */
            m_tlPopupMenuWidth = 170; /* 도구 메뉴 넓이 */
            m_adtPopupMenuWidth = 153; /* 부가기능 메뉴 넓이 */
        } else if(selLanguage == 1) {
            System.out.println("------- language japen ---------");
            width_mousekb = WIDTH_JP_MOUSEKB;
            width_draw = WIDTH_JP_DRAW;
            width_screen = WIDTH_JP_SCREEN;
            width_tool = WIDTH_JP_TOOL;
            width_addition = WIDTH_JP_ADDITION;

            m_flPopupMenuWidth = 260;

            m_mkPopupMenuWidth = 220; /* 컨트롤 메뉴 넓이 */
            m_paPopupMenuWidth = 150; /* 그리기 메뉴 넓이 */
            m_scrPopupMenuWidth = 150; /* 스크린 메뉴 넓이 */
            m_tlPopupMenuWidth = 190; /* 도구 메뉴 넓이 */
            m_adtPopupMenuWidth = 153; /* 부가기능 메뉴 넓이 */
        } else if(selLanguage == 2) {
            System.out.println("------- language china ---------");
            width_mousekb = WIDTH_ZH_MOUSEKB;
            width_draw = WIDTH_ZH_DRAW;
            width_screen = WIDTH_ZH_SCREEN;
            width_tool = WIDTH_ZH_TOOL;
            width_addition = WIDTH_ZH_ADDITION;

            m_flPopupMenuWidth = 260;

            m_mkPopupMenuWidth = 218; /* 컨트롤 메뉴 넓이 */
            m_paPopupMenuWidth = 150; /* 그리기 메뉴 넓이 */
            m_scrPopupMenuWidth = 150; /* 스크린 메뉴 넓이 */
            m_tlPopupMenuWidth = 175; /* 도구 메뉴 넓이 */
            m_adtPopupMenuWidth = 153; /* 부가기능 메뉴 넓이 */

        } else { // 영어기본
            System.out.println("------- language english ---------");
            width_mousekb = WIDTH_EN_MOUSEKB;
            width_draw = WIDTH_EN_DRAW;
            width_screen = WIDTH_EN_SCREEN;
            width_tool = WIDTH_EN_TOOL;
            width_addition = WIDTH_EN_ADDITION;

            m_flPopupMenuWidth = 325;

            m_mkPopupMenuWidth = 220; /* 컨트롤 메뉴 넓이 */
            m_paPopupMenuWidth = 210; /* 그리기 메뉴 넓이 */
            m_scrPopupMenuWidth = 200; /* 스크린 메뉴 넓이 */
            m_tlPopupMenuWidth = 240; /* 도구 메뉴 넓이 */
            m_adtPopupMenuWidth = 153; /* 부가기능 메뉴 넓이 */
        }
    }

    /**
     * The order of steps matters: the platform menu is created first so setButtonMode(0) at the
     * end can reach it, widths are loaded before layout and before the popups are built, and the
     * popups must exist before setButtonMode(0) disables their items.
     */
    public void initialize() {
    	if( AppContext.osType == 1) {
            addAppleMenu();
    	} 
    	
        m_global = AppContext.getInstance();

        // With a null layout every child is placed by setBounds; 600 by 36 is only the starting
        // size until the parent resizes the panel and componentResized positions the
        // width-dependent buttons.
        this.setLayout(null);
        this.setSize(new Dimension(600, 36));

        //최초 생성
        flashBtn = new CustomButton("", true);

        mousekbIconBtn = new CustomButton("", true);
        painterIconBtn = new CustomButton("", true);
        screenIconBtn = new CustomButton("", true);
        toolIconBtn = new CustomButton("", true);
        additionIconBtn = new CustomButton("", true);

        AppContext.getInstance().checkDisplayMode();

        // For languages 0 and 1 the header buttons have no text and show language-specific images
        // set further down; language 2 and every other value get localized text and, because no
        // image branch matches them, no header images.
        if( AppContext.language == 0 || AppContext.language == 1 ) {
            mousekbBtn        = new CustomButton("", true);   //원격제어 버튼
            painterBtn        = new CustomButton("", true);                            //그리기 버튼
            screenBtn       = new CustomButton("", true);         //화면설정 버튼
            toolBtn           = new CustomButton("", true);         //도구 버튼
            additionBtn       = new CustomButton("", true);         // 부가기능
        } else if( AppContext.language == 2 ) {
        	mousekbBtn = new CustomButton( m_global.getString("S_CTRLMOUSEKEY"), true);
        	painterBtn  = new CustomButton( m_global.getString("S_DRAW"), true);
        	screenBtn = new CustomButton( m_global.getString("S_SCREEN" ), true);
        	toolBtn  = new CustomButton( m_global.getString("S_TOOL"), true);
        	additionBtn  = new CustomButton( m_global.getString("S_ADDITION"), true);
        } else {
            mousekbBtn = new CustomButton( m_global.getString("S_CTRLMOUSEKEY"), true);                    //   (원격제어 버튼)
            painterBtn  = new CustomButton( m_global.getString("S_DRAW"), true);                              //  (그리기 버튼)
            screenBtn = new CustomButton( m_global.getString("S_SCREEN"), true);            // (화면설정 버튼)
            toolBtn = new CustomButton( m_global.getString("S_TOOL"), true);                                //  (도구 버튼)
           additionBtn  = new CustomButton( m_global.getString("S_ADDITION"), true);    //     (부가기능)
        }

        // Must come before the header layout below, which reads the widths it sets.
        loadTopMenuWidth();

        mousekbBtn.setForeground(Color.white);
        painterBtn.setForeground(Color.white);
        screenBtn.setForeground(Color.white);
        toolBtn.setForeground(Color.white);
        additionBtn.setForeground(Color.white);

		// Each header button gets normal, rollover, pressed and disabled images for its language;
		// only languages 0 and 1 have image sets here.
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
		int selLanguage = AppContext.language;
        if( selLanguage == 0 ) {
            mousekbBtn.setIcon(imgLoader.mousekbKorIcon);
            mousekbBtn.setRolloverIcon(imgLoader.mousekbKorRolloverIcon);
            mousekbBtn.setPressedIcon(imgLoader.mousekbKorPressedIcon);
            mousekbBtn.setDisabledIcon(imgLoader.mousekbKorDisabledIcon);
            mousekbBtn.setHorizontalAlignment(SwingConstants.CENTER);

            painterBtn.setIcon(imgLoader.painterKorIcon);
            painterBtn.setRolloverIcon(imgLoader.painterKorRolloverIcon);
            painterBtn.setPressedIcon(imgLoader.painterKorPressedIcon);
            painterBtn.setDisabledIcon(imgLoader.painterKorDisabledIcon);
            painterBtn.setHorizontalAlignment(SwingConstants.CENTER);

            screenBtn.setIcon(imgLoader.screenKorIcon);
            screenBtn.setRolloverIcon(imgLoader.screenKorRolloverIcon);
            screenBtn.setPressedIcon(imgLoader.screenKorPressedIcon);
            screenBtn.setDisabledIcon(imgLoader.screenKorDisabledIcon);
            screenBtn.setHorizontalAlignment(SwingConstants.CENTER);

            toolBtn.setIcon(imgLoader.toolKorIcon);
            toolBtn.setRolloverIcon(imgLoader.toolKorRolloverIcon);
            toolBtn.setPressedIcon(imgLoader.toolKorPressedIcon);
            toolBtn.setDisabledIcon(imgLoader.toolKorDisabledIcon);
            toolBtn.setHorizontalAlignment(SwingConstants.CENTER);

            additionBtn.setIcon(imgLoader.additionKorIcon);
            additionBtn.setRolloverIcon(imgLoader.additionKorRolloverIcon);
            additionBtn.setPressedIcon(imgLoader.additionKorPressedIcon);
            additionBtn.setDisabledIcon(imgLoader.additionKorDisabledIcon);
            additionBtn.setHorizontalAlignment(SwingConstants.CENTER);
        } else if( selLanguage == 1 ) {
            mousekbBtn.setIcon(imgLoader.mousekbJpnIcon);
            mousekbBtn.setRolloverIcon(imgLoader.mousekbJpnRolloverIcon);
            mousekbBtn.setPressedIcon(imgLoader.mousekbJpnPressedIcon);
            mousekbBtn.setDisabledIcon(imgLoader.mousekbJpnDisabledIcon);
            mousekbBtn.setHorizontalAlignment(SwingConstants.CENTER);

            painterBtn.setIcon(imgLoader.painterJpnIcon);
            painterBtn.setRolloverIcon(imgLoader.painterJpnRolloverIcon);
            painterBtn.setPressedIcon(imgLoader.painterJpnPressedIcon);
            painterBtn.setDisabledIcon(imgLoader.painterJpnDisabledIcon);
            painterBtn.setHorizontalAlignment(SwingConstants.CENTER);

            screenBtn.setIcon(imgLoader.screenJpnIcon);
            screenBtn.setRolloverIcon(imgLoader.screenJpnRolloverIcon);
            screenBtn.setPressedIcon(imgLoader.screenJpnPressedIcon);
            screenBtn.setDisabledIcon(imgLoader.screenJpnDisabledIcon);
            screenBtn.setHorizontalAlignment(SwingConstants.CENTER);

            toolBtn.setIcon(imgLoader.toolJpnIcon);
            toolBtn.setRolloverIcon(imgLoader.toolJpnRolloverIcon);
            toolBtn.setPressedIcon(imgLoader.toolJpnPressedIcon);
            toolBtn.setDisabledIcon(imgLoader.toolJpnDisabledIcon);
            toolBtn.setHorizontalAlignment(SwingConstants.CENTER);

            additionBtn.setIcon(imgLoader.additionJpnIcon);
            additionBtn.setRolloverIcon(imgLoader.additionJpnRolloverIcon);
            additionBtn.setPressedIcon(imgLoader.additionJpnPressedIcon);
            additionBtn.setDisabledIcon(imgLoader.additionJpnDisabledIcon);
            additionBtn.setHorizontalAlignment(SwingConstants.CENTER);
        }

        if(new Locale("kr") == Locale.getDefault()) {
        }
        else if (Locale.getDefault() == Locale.JAPAN || Locale.getDefault() == Locale.CHINA || Locale.getDefault() == Locale.TAIWAN){
        }
        else {
        }
        flashBtn.setIcon(imgLoader.flashIcon);

        // Icon buttons report through actionPerformed. Their image arrays are indexed 0 normal, 1
        // rollover, 2 pressed and 3 disabled, so each array needs at least four entries.
        mousekbIconBtn.addActionListener(this);
        mousekbIconBtn.setIcon(imgLoader.mousekbIcons[0]);
        mousekbIconBtn.setRolloverIcon(imgLoader.mousekbIcons[1]);
        mousekbIconBtn.setPressedIcon(imgLoader.mousekbIcons[2]);
        mousekbIconBtn.setDisabledIcon(imgLoader.mousekbIcons[3]);
        mousekbIconBtn.setHorizontalAlignment(SwingConstants.CENTER);

        painterIconBtn.addActionListener(this);
        painterIconBtn.setIcon(imgLoader.painterIcons[0]);
        painterIconBtn.setRolloverIcon(imgLoader.painterIcons[1]);
        painterIconBtn.setPressedIcon(imgLoader.painterIcons[2]);
        painterIconBtn.setDisabledIcon(imgLoader.painterIcons[3]);
        painterIconBtn.setHorizontalAlignment(SwingConstants.CENTER);

        screenIconBtn.addActionListener(this);
        screenIconBtn.setIcon(imgLoader.screenIcons[0]);
        screenIconBtn.setRolloverIcon(imgLoader.screenIcons[1]);
        screenIconBtn.setPressedIcon(imgLoader.screenIcons[2]);
        screenIconBtn.setDisabledIcon(imgLoader.screenIcons[3]);
        screenIconBtn.setHorizontalAlignment(SwingConstants.CENTER);

        toolIconBtn.addActionListener(this);
        toolIconBtn.setIcon(imgLoader.toolIcons[0]);
        toolIconBtn.setRolloverIcon(imgLoader.toolIcons[1]);
        toolIconBtn.setPressedIcon(imgLoader.toolIcons[2]);
        toolIconBtn.setDisabledIcon(imgLoader.toolIcons[3]);
        toolIconBtn.setHorizontalAlignment(SwingConstants.CENTER);

        additionIconBtn.addActionListener(this);
        additionIconBtn.setIcon(imgLoader.additionIcons[0]);
        additionIconBtn.setRolloverIcon(imgLoader.additionIcons[1]);
        additionIconBtn.setPressedIcon(imgLoader.additionIcons[2]);
        additionIconBtn.setDisabledIcon(imgLoader.additionIcons[3]);
        additionIconBtn.setHorizontalAlignment(SwingConstants.CENTER);

        // 툴팁 설정
        flashBtn.setToolTipText(m_global.getString("S_FLASH")+"\n"+m_global.getString("S_MSG_TOOLTIP_FLASH"));
        mousekbBtn.setToolTipText(m_global.getString("S_KEYMOUSECONTROL")+"\n"+m_global.getString("S_MSG_TOOLTIP_MOUSEKEY"));
        mousekbIconBtn.setToolTipText(m_global.getString("S_KEYMOUSECONTROL")+"\n"+m_global.getString("S_MSG_TOOLTIP_CTRLMOUSEKEY"));
        painterBtn.setToolTipText(m_global.getString("S_DRAW")+"\n"+m_global.getString("S_MSG_TOOLTIP_DRAW"));
        painterIconBtn.setToolTipText(m_global.getString("S_DRAW")+"\n"+m_global.getString("S_MSG_TOOLTIP_DRAW"));
        screenBtn.setToolTipText(m_global.getString("S_SCREEN")+"\n"+m_global.getString("S_MSG_TOOLTIP_SCREEN"));
        screenIconBtn.setToolTipText(m_global.getString("S_SCREEN")+"\n"+m_global.getString("S_MSG_TOOLTIP_SCREEN"));
        toolBtn.setToolTipText(m_global.getString("S_TOOL")+"\n"+m_global.getString("S_MSG_TOOLTIP_TOOL"));
        toolIconBtn.setToolTipText(m_global.getString("S_TOOL")+"\n"+m_global.getString("S_MSG_TOOLTIP_TOOL"));
        additionBtn.setToolTipText(m_global.getString("S_ADDITION")+"\n"+m_global.getString("S_MSG_TOOLTIP_ADDITION"));
        additionIconBtn.setToolTipText(m_global.getString("S_ADDITION")+"\n"+m_global.getString("S_MSG_TOOLTIP_ADDITION"));


        // Buttons are added before they are positioned; with the null layout, the setBounds calls
        // that follow decide where they appear.
        this.add(flashBtn, null);
        this.add(painterBtn, null);
        this.add(mousekbBtn, null);
        this.add(screenBtn, null);
        this.add(toolBtn, null);
        this.add(additionBtn, null);

        this.add(mousekbIconBtn, null);
        this.add(painterIconBtn, null);
        this.add(screenIconBtn, null);
        this.add(toolIconBtn, null);
        this.add(additionIconBtn, null);

        flashBtn        .setBounds(1, 7, 50,26);

        // 플랫폼에 따른 위치조정
        if (AppContext.osType == 0) {
	        mousekbIconBtn   .setBounds(47, 7,30,26);
	        int posItem = mousekbIconBtn.getX() + mousekbIconBtn.getWidth();
	        int itemWidth = getWidthMousekb();
	        mousekbBtn      .setBounds(posItem,7 , itemWidth,26);

	        posItem = posItem + itemWidth;
	        painterIconBtn   .setBounds(posItem,7,30,26);

	        posItem = posItem + 30;
	        itemWidth = getWidthDraw();
	        painterBtn      .setBounds(posItem,7, itemWidth,26);

	        posItem = posItem + itemWidth;
	        screenIconBtn    .setBounds(posItem,7,30,26);

	        posItem = posItem + 30 - 3;
	        itemWidth = getWidthScreen();
	        screenBtn      .setBounds(posItem,7, itemWidth,26);

	        posItem = posItem + itemWidth - 7;
	        toolIconBtn      .setBounds(posItem,7,42,26);

	        posItem = posItem + 42 - 9;
	        itemWidth = getWidthTool();
	        toolBtn      .setBounds(posItem,7, itemWidth,26);

	        posItem = posItem + itemWidth - 2;
	        additionIconBtn  .setBounds(posItem,7,30,26);

	        posItem = posItem + 30 - 1;
	        itemWidth = getWidthAddition();
	        additionBtn      .setBounds(posItem,7, itemWidth,26);
        } else {
	        mousekbIconBtn   .setBounds(64, 6,30,26);
	        int posItem = mousekbIconBtn.getX() + mousekbIconBtn.getWidth();
	        int itemWidth = getWidthMousekb();
	        mousekbBtn      .setBounds(posItem,6 , itemWidth,26);

	        posItem = posItem + itemWidth;
	        painterIconBtn   .setBounds(posItem,6,30,26);

	        posItem = posItem + 30;
	        itemWidth = getWidthDraw();
	        painterBtn      .setBounds(posItem,6, itemWidth,26);

	        posItem = posItem + itemWidth;
	        screenIconBtn    .setBounds(posItem,6,30,26);

	        posItem = posItem + 30;
	        itemWidth = getWidthScreen();
	        screenBtn      .setBounds(posItem,6, itemWidth,26);

	        posItem = posItem + itemWidth;
	        toolIconBtn      .setBounds(posItem,6,30,26);

	        posItem = posItem + 30;
	        itemWidth = getWidthTool();
	        toolBtn      .setBounds(posItem,6, itemWidth,26);

	        posItem = posItem + itemWidth;
	        additionIconBtn  .setBounds(posItem,6,30,26);

	        posItem = posItem + 30;
	        itemWidth = getWidthAddition();
	        additionBtn      .setBounds(posItem,6, itemWidth,26);
        }

        // 최대화, 최소화, 종료 버튼
        sysCloseBtn = new CustomButton("", false); //종료버튼

        sysCloseBtn.setIcon(imgLoader.sysCloseIcons[0]);
        sysCloseBtn.setRolloverIcon(imgLoader.sysCloseIcons[1]);
        sysCloseBtn.setPressedIcon(imgLoader.sysCloseIcons[2]);
        sysCloseBtn.setDefaultIcon(imgLoader.sysCloseIcons[0]);
        this.add(sysCloseBtn);

        sysMaxBtn = new CustomButton("", false);
        sysMaxBtn.setIcon(imgLoader.sysMaxIcons[0]);
        sysMaxBtn.setRolloverIcon(imgLoader.sysMaxIcons[1]);
        sysMaxBtn.setPressedIcon(imgLoader.sysMaxIcons[2]);
        sysMaxBtn.setDefaultIcon(imgLoader.sysMaxIcons[0]);
        this.add(sysMaxBtn);

        sysMiniBtn = new CustomButton("", false);
        sysMiniBtn.setIcon(imgLoader.sysMiniIcons[0]);
        sysMiniBtn.setRolloverIcon(imgLoader.sysMiniIcons[1]);
        sysMiniBtn.setPressedIcon(imgLoader.sysMiniIcons[2]);
        sysMiniBtn.setDefaultIcon(imgLoader.sysMiniIcons[0]);
        this.add(sysMiniBtn);

        navigatorBtn = new CustomButton("", false);
        navigatorBtn.setIcon(imgLoader.navigatorIcons[0]);
        navigatorBtn.setRolloverIcon(imgLoader.navigatorIcons[1]);
        navigatorBtn.setPressedIcon(imgLoader.navigatorIcons[2]);
        navigatorBtn.setDefaultIcon(imgLoader.navigatorIcons[0]);
        this.add(navigatorBtn);

        // Starts as the short, right-aligned host label; setBoundsHostInfo later chooses between
        // this and the full host text and places it.
        hostInfo = new JLabel(AppContext.getHostLabel(), SwingConstants.RIGHT);
        hostInfo.setFont(new Font("", Font.BOLD, 12));
        hostInfo.setForeground(new Color(133, 202, 218));
        this.add(hostInfo);

        // The listeners are attached only now, because __addAction refers to the window buttons
        // created just above; the popups come next, since setButtonMode(0) disables items inside
        // them.
        __createTileImage();
        __addAction();
        __addPopupMenu();

        setButtonMode(0);
    }

    /**
     * Copies the top tile into a BufferedImage so a TexturePaint can repeat it; the anchor
     * rectangle equals the image size, so the tile repeats at its natural size starting from the
     * panel's origin.
     */
    private void __createTileImage(){
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        Image img = imgLoader.topTileIcon.getImage();
        bufferedImage = toBufferedImage(img);

        // 상단메뉴에 쓰는 이미지
        texture = new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
    }

    private BufferedImage bufferedImage= null;
    private TexturePaint texture = null;
    /**
     * Wrapping the image in an ImageIcon makes Swing wait for it to load, so width and height are
     * real sizes rather than -1. The RGB target has no alpha, so it is filled with the background
     * colour first and any transparent pixels of the source end up in that colour.
     */
    private BufferedImage toBufferedImage(Image image) {
        ImageIcon icon = new ImageIcon(image);
        Image img = icon.getImage();

        BufferedImage buffered = new BufferedImage(img.getWidth(null),img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = buffered.createGraphics();

        g.setColor( AppContext.getInstance().getBackgroundColor());
        g.fillRect(0, 0, img.getWidth(null), img.getHeight(null));
        g.drawImage(img, 0, 0, null );
        g.dispose();

        return buffered;
    }
    /**
     * Draws nothing until initialize() has made the texture. The tile fills the whole panel, the
     * left cap is drawn at x 0, the right cap is flush with the right edge, and the centre image
     * starts at half the width. For a 1000-pixel panel and a 40-pixel right image, the right cap
     * is drawn at x 960 and the centre image at x 500.
     */
    @Override
	public void paintComponent(Graphics g){
        Graphics2D g2 = (Graphics2D) g;
        if( texture != null ) {
            g2.setPaint(texture);
            g2.fillRect(0,0,this.getWidth(),this.getHeight());

            Rectangle rect = getBounds();
            ImageResources imgLoader = AppContext.getInstance().getImageResources();
            Image leftBG = imgLoader.topLeftIcon.getImage();

            int width = leftBG.getWidth(this);

            // The background colour is painted under each cap so transparent parts of the cap
            // images show that colour instead of the tile.
            g2.setColor( AppContext.getInstance().getBackgroundColor());
            g2.fillRect(0,0,width,leftBG.getHeight(null));
            g2.drawImage(leftBG, 0,0, this);

            Image rightBG = imgLoader.topRightIcon.getImage();
            g2.setColor( AppContext.getInstance().getBackgroundColor());
            int rightWidth = rightBG.getWidth(this);
            int startPos = rect.width - rightWidth;
            g2.fillRect(startPos,0,rightWidth,rightBG.getHeight(null));
            g2.drawImage(rightBG, startPos, 0, this);

            Image centerBG = imgLoader.topCenterIcon.getImage();
            centerBG.getWidth(this);
            g2.drawImage(centerBG, rect.width/2,0, this);
        }
    }
    /**
     * Releases the buffered tile's resources and clears only the bufferedImage field; the texture
     * field is left as it is.
     */
    public void releaseAll() {
        if( bufferedImage != null ) {
            bufferedImage.flush();
            bufferedImage = null;
        }
    }

    /**
     * Header buttons, flashBtn and painterIconBtn get both listeners: mouseClicked opens their
     * popups and mouseMoved switches popups while one is open. The window buttons need only
     * presses. The panel itself listens for resizes, for moves and drags forwarded to the main
     * frame, and for double-clicks.
     */
    private void __addAction() {
        mousekbBtn.addMouseListener(this);
        painterBtn.addMouseListener(this);
        toolBtn.addMouseListener(this);
        additionBtn.addMouseListener(this);

        flashBtn.addMouseListener(this);
        screenBtn.addMouseListener(this);
        painterIconBtn.addMouseListener(this);

        mousekbBtn.addMouseMotionListener(this);
        painterBtn.addMouseMotionListener(this);
        toolBtn.addMouseMotionListener(this);
        additionBtn.addMouseMotionListener(this);
        flashBtn.addMouseMotionListener(this);
        screenBtn.addMouseMotionListener(this);
        painterIconBtn.addMouseMotionListener(this);


        sysCloseBtn.addMouseListener(this);
        sysMaxBtn.addMouseListener(this);
        sysMiniBtn.addMouseListener(this);
        navigatorBtn.addMouseListener(this);
        addComponentListener(this);
        addMouseMotionListener(this);
        addMouseListener(this);
    }
    private void __removeAction() {
    }
    /**
     * Builds a 33 by 33 image for popup items that have no image set of their own; it is passed as
     * a one-element array, so getCustomButton sets it only as the normal icon.
     */
    private ImageIcon getBlankImageIcon() {
        MemoryImageSource blankSource = new MemoryImageSource(33, 33, null, 0, 33);
        Image blank = Toolkit.getDefaultToolkit().createImage(blankSource);
        return new ImageIcon(blank);
    }
    /**
     * These starting widths are replaced by loadTopMenuWidth before __addPopupMenu reads them;
     * m_rvFlPopupMenuWidth, used by the appType 1 flash popup, is never replaced.
     */
    private int m_flPopupMenuWidth = 325;
    private int m_rvFlPopupMenuWidth = 205;

    private int m_mkPopupMenuWidth = 209;
    private int m_paPopupMenuWidth = 180;
    private int m_scrPopupMenuWidth = 180;
    private int m_tlPopupMenuWidth = 210;
    private int m_adtPopupMenuWidth = 153;

    /**
     * Of these spacing constants, __addPopupMenu uses the side margin, the top margin and the row
     * height. Items sit at x 10, rows are 26 apart, and a splitter drawn 10 pixels below an item's
     * bottom pushes the next item 10 pixels further, so each splitter adds 20 pixels.
     */
    private final int m_popupTitleHeight = 7;
    private final int m_popupHSpace1 = 11;
    private final int m_popupHSpace2 = 11;
    private final int m_popupWSpace = 10;

    private final int m_popupbtnHeight = 26;
    private final int m_popupSplitterHeight = 20;

    /**
     * Builds the six popup menus. Each item is created by getCustomButton, then given a fixed y
     * position, and each popup is sized to its last item's y plus the 26-pixel row and an 11-pixel
     * bottom margin that matches the top margin.
     */
    private void __addPopupMenu() {
        //----- 플래시 메뉴
		ImageResources imgLoader = AppContext.getInstance().getImageResources();

        flPopupMenu = new PaintPopup(this);
        flPopupMenu.setNoneMove();

        // Item width is the popup width minus the 10-pixel margin on each side; for the English
        // width of 325 each flash item is 305 pixels wide.
        int actualPopupMenuWidth = m_flPopupMenuWidth - m_popupWSpace - m_popupWSpace;
        // Items with only a one-element blank icon array show that image in every state, since
        // getCustomButton sets only the normal icon for arrays of length one.
        reConnectionBtn = getCustomButton( m_global.getString("S_NEWCONNECT" ), m_global.getString("S_MSG_TOOLTIP_NEWSESSION"),  new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
        settingBtn = getCustomButton(m_global.getString("S_SETTING" ), m_global.getString("S_MSG_TOOLTIP_CONTROLSETTING"),  imgLoader.settingIcons, flPopupMenu);
        alwaysTopBtn = getCustomButton( m_global.getString("S_ALWAYSTOP" ), null, imgLoader.alwaysTopIcons, flPopupMenu);
        reportPageBtn = getCustomButton( m_global.getString("S_REPORT" ),m_global.getString("S_MSG_REPORT"),  new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
        revFolderBtn = getCustomButton( m_global.getString("S_OPENREVFOLDER" ),m_global.getString("S_MSG_TOOLTIP_RECEIVEDFOLDER"),  imgLoader.revFolderIcons, flPopupMenu);
        revListBtn = getCustomButton( m_global.getString("S_RECEIVEDFILELIST" ), m_global.getString("S_MSG_TOOLTIP_RECEIVEDFILELIST"),  new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
        sesSndBtn = getCustomButton(     m_global.getString("S_SENDSESSION"               ), m_global.getString("S_MSG_TOOLTIP_SESSIONTRANSFER"  ),   new ImageIcon[] {getBlankImageIcon()},flPopupMenu);
        viewerLockBtn = getCustomButton( m_global.getString("S_VIEWERLOCK"            ), m_global.getString("S_MSG_TOOLTIP_VIEWERLOCK"  ), imgLoader.viewerLockIcons, flPopupMenu);
        rcPlayerBtn = getCustomButton(   m_global.getString("S_REMOTECALLPLAYER"           ), m_global.getString("S_MSG_TOOLTIP_PLAYER"               ), new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
        remoteRebootBtn = getCustomButton(m_global.getString("S_REBOOTCONNECT"             ), m_global.getString("S_MSG_TOOLTIP_REMOTEREBOOT"         ), new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
        safeModeBtn = getCustomButton(   m_global.getString("S_SAFEMODECONNECT"            ), m_global.getString("S_MSG_TOOLTIP_SAFEMODEREBOOT"       ), new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
        adminAccountBtn = getCustomButton(m_global.getString("S_ADMINACCOUNTRECONNECT"), m_global.getString("S_MSG_TOOLTIP_ANOTHERACCOUNTRECONNECT"), new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
        closeBtn = getCustomButton(      m_global.getString("S_CLOSE"                       ), m_global.getString("S_MSG_TOOLTIP_EXIT"                 ), new ImageIcon[] {getBlankImageIcon()},flPopupMenu);

        // appType 0 shows thirteen items in five groups. The last item sits at 403 and ends at
        // 429, so a height of 440 leaves the same 11-pixel margin as at the top.
        if(AppContext.appType == 0) {
        	reConnectionBtn .setBounds( 10,  11, actualPopupMenuWidth , m_popupbtnHeight);//재연결
        	settingBtn      .setBounds( 10,  37, actualPopupMenuWidth , m_popupbtnHeight);//컨트롤설정
        	alwaysTopBtn    .setBounds( 10,  63, actualPopupMenuWidth , m_popupbtnHeight);//항상위
        	reportPageBtn   .setBounds( 10,  89, actualPopupMenuWidth , m_popupbtnHeight);

            // Splitter at 125: the report item ends at 89 plus 26, which is 115, and the next
            // group starts at 135, 10 pixels below the line.
            flPopupMenu.addSplitter(125);

        	revFolderBtn    .setBounds( 10, 135, actualPopupMenuWidth , m_popupbtnHeight);//받은파일보관
        	revListBtn      .setBounds( 10, 161, actualPopupMenuWidth , m_popupbtnHeight);//받은파일이력
            flPopupMenu.addSplitter(197);

        	sesSndBtn       .setBounds( 10, 207, actualPopupMenuWidth , m_popupbtnHeight);//세션공유
        	viewerLockBtn   .setBounds( 10, 233, actualPopupMenuWidth , m_popupbtnHeight);//조작제한
        	rcPlayerBtn     .setBounds( 10, 259, actualPopupMenuWidth , m_popupbtnHeight);//원격재생
            flPopupMenu.addSplitter(295);

        	remoteRebootBtn .setBounds( 10, 305, actualPopupMenuWidth , m_popupbtnHeight);//리부팅
        	safeModeBtn     .setBounds( 10, 331, actualPopupMenuWidth , m_popupbtnHeight);//세이프모드
        	adminAccountBtn .setBounds( 10, 357, actualPopupMenuWidth , m_popupbtnHeight);//관리자계정
            flPopupMenu.addSplitter(393);


        	closeBtn        .setBounds( 10, 403, actualPopupMenuWidth , m_popupbtnHeight);//닫기

        	flPopupMenu.setSizeEx(m_flPopupMenuWidth, 440);
        } else if(AppContext.appType == 1) {

        	// appType 1 relabels the player item and positions only six items, five of them at the
        	// narrower m_rvFlPopupMenuWidth (205 wide, 185 inside); reconnect, always-on-top,
        	// report, session share, reboot, safe mode and admin items get no bounds in this
        	// branch. The height of 238 is 201 plus 26 plus 11.
        	rcPlayerBtn = getCustomButton(
                    m_global.getString("S_REMOTEVIEWPLAYER"               ), null, new ImageIcon[] {getBlankImageIcon()}, flPopupMenu);
            settingBtn.setBounds( 10, m_popupHSpace1, m_rvFlPopupMenuWidth - 20, m_popupbtnHeight); //컨트롤설정

            flPopupMenu.addSplitter(47);
            revFolderBtn.setBounds( 10, 57, m_rvFlPopupMenuWidth - 20,m_popupbtnHeight);
            revListBtn.setBounds( 10, 83, m_rvFlPopupMenuWidth - 20,m_popupbtnHeight);

            flPopupMenu.addSplitter(119);
            viewerLockBtn.setBounds( 10, 129, m_rvFlPopupMenuWidth - 20,m_popupbtnHeight);

            rcPlayerBtn.setBounds( 10, 155, actualPopupMenuWidth,m_popupbtnHeight);

            flPopupMenu.addSplitter(191);
            closeBtn.setBounds( 10, 201, m_rvFlPopupMenuWidth - 20,m_popupbtnHeight);

        	flPopupMenu.setSizeEx(m_rvFlPopupMenuWidth, 238);
        }

        //----- 원격 제어 메뉴
        mkPopupMenu = new PaintPopup(this);

        // Remote-control popup: three groups, with the last item at 155, giving a height of 155
        // plus 26 plus 11, which is 192.
        int mkActualPopupMenuWidth = m_mkPopupMenuWidth - 20;
        mousekbCtlBtn = getCustomButton(m_global.getString("S_CTRLMOUSEKEY"), m_global.getString("S_MSG_TOOLTIP_MOUSEKEYCONTROL"), imgLoader.mousekbIcons, mkPopupMenu);//원격제어
        mouseTraceBtn = getCustomButton(m_global.getString("S_MOUSETRACE"), m_global.getString("S_MSG_TOOLTIP_MOUSETRACE"), imgLoader.mouseTraceIcons,mkPopupMenu);//마우스 추적
        lazerArrowBtn = getCustomButton(m_global.getString("S_LAZERARROW"), m_global.getString("S_MSG_TOOLTIP_LASERPOINTER_ARROW"),imgLoader.lazerArrowIcons, mkPopupMenu);//레이저 화살표
        lazerCircleBtn = getCustomButton(m_global.getString("S_LAZERCIRCLE"), m_global.getString("S_MSG_TOOLTIP_LASERPOINTER_CIRCLE"), imgLoader.lazerCircleIcons, mkPopupMenu);//레이저 서클
        ctrlaltdelBtn = getCustomButton(m_global.getString("S_CTRLALTDEL"), m_global.getString("S_MSG_TOOLTIP_CTRLALTDEL"), imgLoader.ctrlAltDelIcons, mkPopupMenu);//ctrl alt del

        mousekbCtlBtn.setBounds(10, m_popupHSpace1, mkActualPopupMenuWidth, m_popupbtnHeight);
        mouseTraceBtn.setBounds(10, 37, mkActualPopupMenuWidth, m_popupbtnHeight);

        mkPopupMenu.addSplitter(73);

        lazerArrowBtn.setBounds(10, 83, mkActualPopupMenuWidth, m_popupbtnHeight);
        lazerCircleBtn.setBounds(10, 109, mkActualPopupMenuWidth, m_popupbtnHeight);

        mkPopupMenu.addSplitter(145);
        ctrlaltdelBtn.setBounds(10, 155, mkActualPopupMenuWidth, m_popupbtnHeight);
        mkPopupMenu.setSizeEx(m_mkPopupMenuWidth, 192);

    //----- 그리기 메뉴
        paPopupMenu = new PaintPopup(this);

        // Drawing popup: five shape items, then thickness and colour, then erase-all, then
        // cross-draw, with splitters between the groups; the last item at 279 gives a height of
        // 316.
        int paActualPopupMenuWidth = m_paPopupMenuWidth - 20;
        shapePaintBtn = getCustomButton(m_global.getString("S_CURVELINE")    , m_global.getString("S_MSG_TOOLTIP_CURVELINE")        , imgLoader.shapeIcons, paPopupMenu);
        arrowPaintBtn = getCustomButton(m_global.getString("S_ARROW")        , m_global.getString("S_MSG_TOOLTIP_ARROW")            , imgLoader.arrowIcons , paPopupMenu);
        linePaintBtn  = getCustomButton(m_global.getString("S_LINE")         , m_global.getString("S_MSG_TOOLTIP_LINE")             , imgLoader.lineIcons , paPopupMenu);
        rectPaintBtn  = getCustomButton(m_global.getString("S_RECT")         , m_global.getString("S_MSG_TOOLTIP_RECT")             , imgLoader.rectIcons , paPopupMenu);
        circlePaintBtn= getCustomButton(m_global.getString("S_CIRCLE")       , m_global.getString("S_MSG_TOOLTIP_CIRCLE")           , imgLoader.circleIcons , paPopupMenu);
        lineThickBtn  = getCustomButton(m_global.getString("S_LINETHICK")    , m_global.getString("S_MSG_TOOLTIP_LINETHICK")        , imgLoader.lineThickIcons, paPopupMenu);
        // The thickness and colour items are seeded with 3 through setPixel and with red through
        // setLineColor as their starting values.
        lineThickBtn.setPixel(3);
        lineColorBtn  = getCustomButton(m_global.getString("S_COLOR"         ), m_global.getString("S_MSG_TOOLTIP_LINECOLOR"        ), imgLoader.lineColorIcons, paPopupMenu);
        lineColorBtn.setLineColor(Color.RED);
        allEraseBtn   = getCustomButton(m_global.getString("S_ALLERASE"      ), m_global.getString("S_MSG_ALLERASE"                 ), imgLoader.allEraseIcons, paPopupMenu);
        crossPaintBtn = getCustomButton(m_global.getString("S_CROSSDRAW"     ), m_global.getString("S_MSG_TOOLTIP_CROSS"            ), imgLoader.crossIcons, paPopupMenu);

        shapePaintBtn .setBounds(10, 11,paActualPopupMenuWidth, m_popupbtnHeight); //자유곡선
        arrowPaintBtn .setBounds(10, 37,paActualPopupMenuWidth, m_popupbtnHeight); //화살표 
        linePaintBtn  .setBounds(10, 63,paActualPopupMenuWidth, m_popupbtnHeight); //line
        rectPaintBtn  .setBounds(10, 89,paActualPopupMenuWidth, m_popupbtnHeight);
        circlePaintBtn.setBounds(10, 115,paActualPopupMenuWidth, m_popupbtnHeight);

        paPopupMenu.addSplitter(151);

        lineThickBtn  .setBounds(10, 161,paActualPopupMenuWidth, m_popupbtnHeight);//선 굵기
        lineColorBtn  .setBounds(10, 187,paActualPopupMenuWidth, m_popupbtnHeight);//선 색상

        paPopupMenu.addSplitter(223);

        allEraseBtn   .setBounds(10, 233,paActualPopupMenuWidth, m_popupbtnHeight);  //전체지우기

        paPopupMenu.addSplitter(269);

        crossPaintBtn.setBounds(10, 279, paActualPopupMenuWidth, m_popupbtnHeight);  //crossDraw

        paPopupMenu.setSizeEx(m_paPopupMenuWidth, 316);

        //----- 화면설정 메뉴
        scrPopupMenu = new PaintPopup(this);
        int actualScrPopupMenuWidth = m_scrPopupMenuWidth - 20;

        scrSettingBtn = getCustomButton(m_global.getString("S_SCREEN_SETTING")  , m_global.getString("S_MSG_SCREEN_SETTING")  , imgLoader.screenIcons, scrPopupMenu);
        rmtMntorBtn = getCustomButton(m_global.getString("S_REMOTESCREEN")      , m_global.getString("S_MSG_TOOLTIP_REMOTEMONITOR")    , imgLoader.remoteMonitorIcons, scrPopupMenu);
        scrNavigatorBtn = getCustomButton(m_global.getString("S_SCREEN_NAVIGATOR"),null, imgLoader.scrNavigatorIcons, scrPopupMenu);
        scrUserratioBtn = getCustomButton(m_global.getString("S_SCREEN_USERRATIO"), m_global.getString("S_MSG_SCREEN_USERRATIO")   , imgLoader.userRatioIcons, scrPopupMenu);
        scrAutoratioBtn = getCustomButton(m_global.getString("S_SCREEN_AUTORATIO"), m_global.getString("S_MSG_SCREEN_AUTORATIO")   , imgLoader.autoRatioIcons, scrPopupMenu);
        scrRealratioBtn = getCustomButton(m_global.getString("S_SCREEN_REALRATIO"), m_global.getString("S_MSG_SCREEN_REALRATIO")   , imgLoader.realRatioIcons, scrPopupMenu);
        scrFullBtn = getCustomButton(m_global.getString("S_SCREEN_FULL")        , m_global.getString("S_MSG_SCREEN_FULL")       , imgLoader.fullScreenIcons, scrPopupMenu);

        scrSettingBtn.setBounds(10, 11, actualScrPopupMenuWidth, m_popupbtnHeight);
        rmtMntorBtn.setBounds(10, 37, actualScrPopupMenuWidth, m_popupbtnHeight);
        scrNavigatorBtn.setBounds(10, 63, actualScrPopupMenuWidth, m_popupbtnHeight);

        scrPopupMenu.addSplitter(99);
        scrUserratioBtn.setBounds(10, 109, actualScrPopupMenuWidth, m_popupbtnHeight);
        scrAutoratioBtn.setBounds(10, 135, actualScrPopupMenuWidth, m_popupbtnHeight);
        scrRealratioBtn.setBounds(10, 161, actualScrPopupMenuWidth, m_popupbtnHeight);

        scrPopupMenu.addSplitter(197);
        scrFullBtn.setBounds(10, 207, actualScrPopupMenuWidth, m_popupbtnHeight);
        // 마지막 버튼의 y 위치
        int scrHeight = 207;

        if(AppContext.appType == 1) {
        	rmtScrLock = getCustomButton(m_global.getString("S_REMOTESCREENLOCK"), null, imgLoader.remoteScreenLockIcons, scrPopupMenu);
            scrPopupMenu.addSplitter(243);
            rmtScrLock.setBounds(10, 253, actualScrPopupMenuWidth, m_popupbtnHeight);
            scrHeight = 253;
        }

        scrPopupMenu.setSizeEx(m_scrPopupMenuWidth, scrHeight + m_popupbtnHeight + m_popupHSpace1);

        //----- 도구 메뉴
        tlPopupMenu = new PaintPopup(this);
        int actualTlPopupMenuWidth = m_tlPopupMenuWidth - 20;
        // 마지막 버튼의 y 위치
        int tlHeight = 0;

        scrSaveBtn = getCustomButton(m_global.getString("S_SAVESCREEN")  , m_global.getString("S_MSG_TOOLTIP_SCREENCAPTURE")  , imgLoader.saveScreenIcons, tlPopupMenu);
        urlSndBtn = getCustomButton(  m_global.getString("S_URLTRANS")    , m_global.getString("S_MSG_TOOLTIP_URLSEND")         , imgLoader.urlSendIcons, tlPopupMenu);
        fleSndBtn = getCustomButton(  m_global.getString("S_SENDFILE")    , m_global.getString("S_MSG_TOOLTIP_FILESEND")        , imgLoader.fileSendIcons, tlPopupMenu);
        fleRcvBtn = getCustomButton(  m_global.getString("S_GETFILE")     , m_global.getString("S_MSG_TOOLTIP_FILEBRING")       , imgLoader.fileReceiveIcons, tlPopupMenu);
        clpBrdBtn = getCustomButton(  m_global.getString("S_CLIPBOARD")   , m_global.getString("S_MSG_TOOLTIP_CLIPBOARD")       , imgLoader.clipboardIcons, tlPopupMenu);
        scrSndBtn = getCustomButton(  m_global.getString("S_SENDSCREEN")  , m_global.getString("S_MSG_TOOLTIP_SENDSCREEN")      , imgLoader.sendScreenIcons, tlPopupMenu);
        chatBtn = getCustomButton(    m_global.getString("S_CHAT")        , m_global.getString("S_MSG_TOOLTIP_CHAT")            , imgLoader.chatIcons, tlPopupMenu);
        recordBtn = getCustomButton(  m_global.getString("S_RECORDSTART") , m_global.getString("S_TOOLTIP_RECORDSTART")         , imgLoader.recordStartIcons, tlPopupMenu);
        langConvBtn = getCustomButton(m_global.getString("S_LANGCONV")    , m_global.getString("S_MSG_IME")                     , imgLoader.langConvIcons, tlPopupMenu);

        // The tool items are stacked without splitters at y = 11 + k × 26. For appType 0, nine
        // items put the last at 11 + 8 × 26, which is 219, so the popup is 256 tall.
        if(AppContext.appType == 0) {

        	scrSaveBtn  .setBounds( 10, m_popupHSpace1, actualTlPopupMenuWidth, m_popupbtnHeight);    //화면캡쳐
        	urlSndBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //url전송
        	fleSndBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight,actualTlPopupMenuWidth, m_popupbtnHeight);  //파일보내기
        	fleRcvBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //파일받기
        	clpBrdBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //클립보드
        	scrSndBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);//화면보내기
        	chatBtn     .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //채팅창
        	recordBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);//녹음
        	langConvBtn .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);   //언어키변경
        	tlHeight = 219;
        } else if(AppContext.appType == 1) {
        	// appType 1 leaves the send-screen and chat items unplaced; seven items put the last
        	// at 11 + 6 × 26, which is 167, and the height at 204.
        	scrSaveBtn  .setBounds( 10, m_popupHSpace1, actualTlPopupMenuWidth, m_popupbtnHeight);    //화면캡쳐
        	urlSndBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //url전송
        	fleSndBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight,actualTlPopupMenuWidth, m_popupbtnHeight);  //파일보내기
        	fleRcvBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //파일받기
        	clpBrdBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //클립보드
        	recordBtn   .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);  //녹음
        	langConvBtn .setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight + m_popupbtnHeight, actualTlPopupMenuWidth, m_popupbtnHeight);//언어키변경
        	tlHeight = 167;
        }
        tlPopupMenu.setSizeEx(m_tlPopupMenuWidth, tlHeight + m_popupbtnHeight + m_popupHSpace1);

        //----- 부가기능 메뉴
        adtPopupMenu = new PaintPopup(this);
        int actualAdtPopupMenuWidth = m_adtPopupMenuWidth - 20;

        // Three items at 11, 37 and 63; the last ends at 89, so the fixed height of 100 leaves the
        // usual 11-pixel margin.
        favBtn = getCustomButton(m_global.getString("S_FAVORFIND")     , m_global.getString("S_MSG_TOOLTIP_FAVORITE")         , imgLoader.favoriteIcons, adtPopupMenu);
        sysinfoBtn = getCustomButton(m_global.getString("S_SYSINFO")   , m_global.getString("S_MSG_TOOLTIP_SYSTEMINFO")       , imgLoader.systemInfoIcons, adtPopupMenu);
        prsinfoBtn = getCustomButton(m_global.getString("S_PROCESSINFO") , m_global.getString("S_MSG_TOOLTIP_PROCESSINFO")      , imgLoader.processInfoIcons, adtPopupMenu);

        favBtn    .setBounds( 10, m_popupHSpace1, actualAdtPopupMenuWidth, m_popupbtnHeight);    //즐겨찾기
        sysinfoBtn.setBounds( 10, m_popupHSpace1 + m_popupbtnHeight, actualAdtPopupMenuWidth, m_popupbtnHeight);    //시스템정보
        prsinfoBtn.setBounds( 10, m_popupHSpace1 + m_popupbtnHeight + m_popupbtnHeight, actualAdtPopupMenuWidth, m_popupbtnHeight);    //프로세스정보
        adtPopupMenu.setSizeEx(m_adtPopupMenuWidth, 100);
    }

    /**
     * Creates a left-aligned, white-text popup item, makes this panel its action listener and adds
     * it to the given popup. An array longer than one goes to setCustomButtonIcon, which reads
     * indexes 0 to 3, so it needs at least four entries; a one-element array sets only the normal
     * icon; null leaves the item without an image.
     */
    private CustomButton getCustomButton(String txt, String toolTipText, ImageIcon[] normalIcon, PaintPopup parentPopupMenu) {
        CustomButton cButton = new CustomButton(txt, false);
        cButton.setForeground(Color.white);
        cButton.addActionListener(this);
        cButton.setHorizontalAlignment(SwingConstants.LEFT);
        if(toolTipText != null)
            cButton.setToolTipText(toolTipText);

        if(normalIcon != null) {
            if(normalIcon.length > 1) {
                setCustomButtonIcon(cButton, normalIcon);
            } else {
                cButton.setIcon(normalIcon[0]);
            }
        }
        parentPopupMenu.add(cButton);
        return cButton;
    }

    /**
     * The pressed image also serves as the selected image, so items whose selection is switched on
     * look pressed while they stay on.
     */
    private void setCustomButtonIcon(CustomButton cButton, ImageIcon[] normalIcon) {
        cButton.setIcon(normalIcon[0]);
        cButton.setRolloverIcon(normalIcon[1]);
        cButton.setPressedIcon(normalIcon[2]);
        cButton.setDisabledIcon(normalIcon[3]);
        cButton.setSelectedIcon(normalIcon[2]);
        cButton.setDefaultIcon(normalIcon[0]);
    }

    /**
     * The buttons are square, with the side taken from the close icon's height, and anchored to
     * the right edge. For a 1000-wide panel and a 20-pixel icon: close at 970, maximize at 952,
     * minimize at 933 and navigator at 892; the small positive offsets make neighbours overlap by
     * a few pixels.
     */
    private void setBoundsSystemBtn() {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        int width = imgLoader.sysCloseIcons[0].getIconHeight();
        sysCloseBtn.setBounds(getWidth() - 20 - 10, 7, width, width);
        sysMaxBtn.setBounds(getWidth() - 20 - 10 - width + 2, 7, width, width);
        sysMiniBtn.setBounds(getWidth() - 20 -10 - (width<<1) + 3, 7, width, width);
        navigatorBtn.setBounds(getWidth() - 20 -10 - width*3 - 18, 7, width, width);
    }

    /**
     * Only userType 2 relabels the Ctrl-Alt-Del item, with a fixed English text rather than a
     * localized string; other user types keep the original label.
     */
    public void setRenameButton() {
        if(AppContext.userType == 2)
            ctrlaltdelBtn.setText("Activity Monitor");
    }

    /**
     * While connected, the full host text starts at a fixed x (560 on platform 1, 500 on platform
     * 0) and stretches to 120 pixels short of the right edge. A panel 1000 wide on platform 1
     * gives a 320 pixel box. Otherwise the short label sits in a 100 pixel box ending 120 pixels
     * from the right edge. Every system but Windows (platform 0) takes the Mac placement, as the
     * menus above take the Mac layout.
     */
    private void setBoundsHostInfo() {
        if (AppContext.osType != 0) {
            if (isHostInfoViewing) {
                hostInfo.setText(AppContext.hostName + ", " + AppContext.hostDescription + " - " + AppContext.getHostLabel());
                hostInfo.setBounds(560, 4, getWidth() - 560 - 120, 26);
            } else {
                hostInfo.setText(AppContext.getHostLabel());
                hostInfo.setBounds(getWidth() - 220, 4, 100, 26);
            }
        } else if (AppContext.osType == 0) {
            if (isHostInfoViewing) {
                hostInfo.setText(AppContext.hostName + ", " + AppContext.hostDescription + " - " + AppContext.getHostLabel());
                hostInfo.setBounds(500, 8, getWidth() - 500 - 120, 26);
            } else {
                hostInfo.setText(AppContext.getHostLabel());
                hostInfo.setBounds(getWidth() - 220, 8, 100, 26);
            }
        }
    }

    /**
     * Switches the label back to the short form; it stays that way until setButtonMode(1) sets the
     * flag again.
     */
    public void setHostInfoDisable() {
        isHostInfoViewing = false;
        setBoundsHostInfo();
    }

    /**
     * Popup item fields, all null until __addPopupMenu runs; rmtScrLock stays null unless appType
     * is 1.
     */
    private CustomButton reConnectionBtn;
    private CustomButton settingBtn;
    private CustomButton alwaysTopBtn;
    private CustomButton reportPageBtn;
    private CustomButton revFolderBtn;
    private CustomButton revListBtn;
    private CustomButton sesSndBtn;
    private CustomButton viewerLockBtn;
    private CustomButton rcPlayerBtn;
    private CustomButton remoteRebootBtn;
    private CustomButton safeModeBtn;
    private CustomButton adminAccountBtn;
    private CustomButton closeBtn;

    private CustomButton mousekbCtlBtn;
    private CustomButton mouseTraceBtn;
    private CustomButton lazerCircleBtn;
    private CustomButton lazerArrowBtn;
    private CustomButton ctrlaltdelBtn;

    private CustomButton shapePaintBtn;
    private CustomButton linePaintBtn;
    private CustomButton rectPaintBtn;
    private CustomButton circlePaintBtn;
    private CustomButton arrowPaintBtn;
    private CustomButton lineThickBtn;
    private CustomButton lineColorBtn;
    private CustomButton allEraseBtn;
    private CustomButton crossPaintBtn;

    private CustomButton scrSettingBtn;
    private CustomButton rmtMntorBtn;
    private CustomButton scrNavigatorBtn;
    private CustomButton scrUserratioBtn;
    private CustomButton scrAutoratioBtn;
    private CustomButton scrRealratioBtn;
    private CustomButton scrFullBtn;
    private CustomButton rmtScrLock;

    private CustomButton scrSaveBtn;
    private CustomButton urlSndBtn;
    private CustomButton fleSndBtn;
    private CustomButton fleRcvBtn;
    private CustomButton clpBrdBtn;
    private CustomButton scrSndBtn;
    private CustomButton chatBtn;
    private CustomButton recordBtn;
    private CustomButton langConvBtn;

    private CustomButton favBtn;   //즐겨찾기
    private CustomButton sysinfoBtn;    //시스템정보
    private CustomButton prsinfoBtn;

    private CustomButton sysMaxBtn;
    private CustomButton sysMiniBtn;
    private CustomButton navigatorBtn;
    private CustomButton sysCloseBtn;

    /**
     * The button's selected state is the record that cmdAlwaysTop reads, so the button's image,
     * its selection and the frame's always-on-top flag are changed together in one place.
     */
    private void setAlwaysTopButton(boolean top) {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        BackgroundImage mainFrm = getMainFrame();

        if(top) {
            alwaysTopBtn.setIcon(imgLoader.alwaysTopIcons[2]);
            alwaysTopBtn.setSelected(true);
            mainFrm.setAlwaysOnTop(true);
        } else {
            alwaysTopBtn.setIcon(imgLoader.alwaysTopIcons[0]);
            alwaysTopBtn.setSelected(false);
            mainFrm.setAlwaysOnTop(false);
        }
    }
    /**
     * Toggles from the button's selected state: not selected turns always-on-top on, selected
     * turns it off.
     */
    public void cmdAlwaysTop() {
        if(!alwaysTopBtn.isSelected()) {
            setAlwaysTopButton(true);
        } else {
            setAlwaysTopButton(false);
        }
    }
	public void cmdRemoteReconnect() {
	        getScreenViewer().remoteReconnect();
	    }

	/**
	 * Indexes of the last tool action used. They decide which image toolIconBtn shows
	 * (setToolIcon) and what a click on it repeats (cmdMasterToolIcon); TOOL_RECORD_END is stored
	 * while a recording runs, so the icon offers the stop action.
	 */
	private final int TOOL_DEFAULT = 0;
    private final int TOOL_SAVESCREEN = 1;
    private final int TOOL_SENDURL = 2;
    private final int TOOL_FILESEND = 3;
    private final int TOOL_FILEDOWNLOAD = 4;
    private final int TOOL_CLIPBOARD = 5;
    private final int TOOL_SENDSCREEN = 6;
    private final int TOOL_CHAT = 7;
    private final int TOOL_RECORD_START = 8;
    private final int TOOL_RECORD_END = 9;
    private final int TOOL_LANGKEY = 10;

    private int m_selToolBtnIndex = TOOL_DEFAULT;

	/**
	 * Screen indexes that increaseScreenBtnIndex cycles through.
	 */
	private final int SCREEN_DEFAULT = 0;
	private final int SCREEN_80 = 1;
	private final int SCREEN_60 = 2;
	private final int SCREEN_40 = 3;
	private final int SCREEN_REAL = 4;

	private int m_selScreenBtnIndex = SCREEN_DEFAULT;

    /**
     * Indexes of the last addition action used, driving additionIconBtn's image and what a click
     * on it repeats; ADDITION_DEFAULT acts like ADDITION_FAVORITE.
     */
    private final int ADDITION_DEFAULT = 0;
    private final int ADDITION_FAVORITE = 1;
    private final int ADDITION_SYSTEMINFO = 2;
    private final int ADDITION_PROCESSINFO = 3;

    private int m_selAdditionBtnIndex = ADDITION_DEFAULT;

    /**
     * showPopupMenu shows the drawing popup for this type value and the remote-control popup for
     * any other value.
     */
    private final int POPUP_DRAW = 1;
    
    private int m_nOldMousePosX = 0, m_nOldMousePosY = 0;
    /**
     * Holds the key and mouse control state bits read by setMouseIconButton, and the data channel
     * used for Ctrl-Alt-Del.
     */
    private SendAction sndAct;
    CustomButton flashBtn;
    CustomButton mousekbBtn;    //   (원격제어 버튼)
    CustomButton painterBtn;                            //  (그리기 버튼)
    CustomButton screenBtn;			// (화면설정 버튼)
    CustomButton toolBtn;                                //  (도구 버튼)
    CustomButton additionBtn ;                  //     (부가기능)

    CustomButton mousekbIconBtn;    //(원격 제어 아이콘)
    CustomButton painterIconBtn;                           //(그리기 아이콘)
    CustomButton screenIconBtn;			// (화면설정 아이콘)
    CustomButton toolIconBtn;                                //(도구 아이콘)
    CustomButton additionIconBtn;                  //(부가기능 아이콘)

    Image curImage1;
    Image curImage2;
    Image curImage3;
    Image curImage4;
    private AppContext m_global = null;

    final short CANVAS_REMOTESCREEN = 0;
    final short CANVAS_DRAWSCREEN = 1;

    private JLabel hostInfo = null;
    /**
     * Chosen by setBoundsHostInfo: true shows the full host description in a wide box, false the
     * short label in a 100-pixel box; setButtonMode(1) sets it and setHostInfoDisable clears it.
     */
    private boolean isHostInfoViewing = false;

    /**
     * Cached on first use; later calls return the same object even if AppContext's main frame
     * changes. The About handler reads the mainFrm field directly, so it is still null there if
     * nothing has called getMainFrame yet.
     */
    private BackgroundImage mainFrm = null;
    private BackgroundImage getMainFrame() {
        if( mainFrm == null ) {
            mainFrm = (BackgroundImage)AppContext.getInstance().getMainFrame();
        }
        return mainFrm;
    }

    /**
     * Cached like the main frame; cmdFileSend and the preferences handler fetch the viewer from
     * AppContext directly instead of through this cache.
     */
    private JScreenViewer viewer = null;
    private JScreenViewer getScreenViewer() {
        if( viewer == null )
            viewer = AppContext.getInstance().getScreenViewer();
        return viewer;
    }

    public void showSystemPopupMenu(Object o) {
    }

    /**
     * Opens a popup at a given position relative to this panel rather than relative to a header
     * button.
     */
    public void showPopupMenu(int type, int x, int y) {
        if(type == POPUP_DRAW) {
        	paPopupMenu.showPos(this, x, y);
        } else
        	mkPopupMenu.showPos(this, x, y);
    }

    /**
     * app is non-null only after addAppleMenu, so on other platforms this does nothing; flag 0
     * disables the preferences item and every other flag enables it.
     */
    private void checkAppleMenuEnable(int flag) {
        if(app != null && flag == 0) {
        	app.setEnabledPreferencesMenu(false);
        } else if(app != null) {
        	app.setEnabledPreferencesMenu(true);
        }
    }

    /**
     * A double-click maximizes or restores only when it lands on the panel background;
     * double-clicks on buttons have another source. Single clicks on a header button open its
     * popup at the click point, in that button's coordinates; painterIconBtn gets mouse events too
     * but has no branch here.
     */
    public void mouseClicked(MouseEvent evt) {
    	// 헤더 더블 클릭
    	if( evt.getClickCount() == 2 && evt.getSource() == this )
    		cmdMaxWindow();

        if(flashBtn == evt.getSource())
        {
            Component comp = (Component) evt.getSource();
            flPopupMenu.show(comp, evt.getX(), evt.getY());
        }
        else if(mousekbBtn == evt.getSource())
        {
            Component comp = (Component) evt.getSource();
            mkPopupMenu.show(comp, evt.getX(), evt.getY());
        }
        else if(painterBtn == evt.getSource())
        {
            Component comp = (Component) evt.getSource();
            paPopupMenu.show(comp, evt.getX(), evt.getY());
        }
        else if(toolBtn == evt.getSource())
        {
            Component comp = (Component) evt.getSource();
            tlPopupMenu.show(comp, evt.getX(), evt.getY());
        }
        else if(additionBtn == evt.getSource())
        {
            Component comp = (Component) evt.getSource();
            adtPopupMenu.show(comp, evt.getX(), evt.getY());
        }
        else if(screenBtn == evt.getSource())
        {
            Component comp = (Component) evt.getSource();
            scrPopupMenu.show(comp, evt.getX(), evt.getY());
        }
    }

    /**
     * State bit 2 blocks switching control on and bit 4 blocks switching it off; for example, with
     * a state of 6 neither call has any effect.
     */
    public void setMouseIconButton(boolean bEnable) {
        if( bEnable ) {
            if( (sndAct.m_nKeyMouseControlState & 2) > 0) return;
        } else {
            if( (sndAct.m_nKeyMouseControlState & 4) > 0) return;
        }

        if( bEnable )
            setMousekeyButton(true);
        else
            setMousekeyButton(false);
    }
    /**
     * Turning control on also calls exclusiveLazerToggleProc, which disables the laser and
     * deselects both laser items, so remote control and the laser pointer never stay on together.
     * Turning it off leaves the laser alone. The pressed image is used as the normal image to show
     * that control is on.
     */
    private void setMousekeyButton(boolean bEnable) {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        if(bEnable) {
        	sndAct.EnableKeyMouseControl(true);
            mousekbIconBtn.setIcon(imgLoader.mousekbIcons[2]);
            mousekbIconBtn.setSelected(true);
            mkPopupMenu.setSelectMenuItem(mousekbCtlBtn, true);

            exclusiveLazerToggleProc(mousekbCtlBtn);
        } else {
        	sndAct.EnableKeyMouseControl(false);
            mousekbIconBtn.setIcon(imgLoader.mousekbIcons[0]);
            mousekbIconBtn.setSelected(false);

            mkPopupMenu.setSelectMenuItem(mousekbCtlBtn, false);
        }
    }

    /**
     * Selects or deselects nine items at once: mouse control, the five shape items, cross-draw,
     * mouse trace and clipboard; the laser items and every other item are not included.
     */
    public void setToggleButton(boolean bEnable) {
        mkPopupMenu.setSelectMenuItem(mousekbCtlBtn, bEnable);
        paPopupMenu.setSelectMenuItem(shapePaintBtn, bEnable);
        paPopupMenu.setSelectMenuItem(arrowPaintBtn, bEnable);
        paPopupMenu.setSelectMenuItem(linePaintBtn, bEnable);
        paPopupMenu.setSelectMenuItem(rectPaintBtn, bEnable);
        paPopupMenu.setSelectMenuItem(circlePaintBtn, bEnable);
        paPopupMenu.setSelectMenuItem(crossPaintBtn, bEnable);
        mkPopupMenu.setSelectMenuItem(mouseTraceBtn, bEnable);

        tlPopupMenu.setSelectMenuItem(clpBrdBtn, bEnable);
    }

    /**
     * Deselects the two items out of mouse control, laser arrow and laser circle that are not the
     * given button; the given one is left as it is.
     */
    private void exclusiveLazerToggleButton(CustomButton cButton){
        if(cButton != mousekbCtlBtn) {
            mkPopupMenu.setSelectMenuItem(mousekbCtlBtn, false);
        }
        if(cButton != lazerArrowBtn) {
            mkPopupMenu.setSelectMenuItem(lazerArrowBtn, false);
        }
        if(cButton != lazerCircleBtn) {
            mkPopupMenu.setSelectMenuItem(lazerCircleBtn, false);
        }
    }
    /**
     * Called with the item just switched on. If that is not the control item, key and mouse
     * control is switched off (setMousekeyButton(false) repeats the disable call); if it is, the
     * laser is disabled. Then the laser items other than the argument are deselected. For example,
     * the arrow turns control off, deselects the circle and keeps the arrow selected.
     */
    private void exclusiveLazerToggleProc(CustomButton cButton){
        if(cButton != mousekbCtlBtn) {
        	sndAct.EnableKeyMouseControl(false);
            setMousekeyButton(false);
        } else {
            getScreenViewer().setLaserEnabled(false);
        }
        if(cButton != lazerArrowBtn) {
            mkPopupMenu.setSelectMenuItem(lazerArrowBtn, false);
        }
        if(cButton != lazerCircleBtn) {
            mkPopupMenu.setSelectMenuItem(lazerCircleBtn, false);
        }
    }

    /**
     * Toggles from the viewer's own arrow state. Turning the arrow on while the circle is on
     * switches the laser type to 0, keeps it enabled and deselects the circle item through
     * exclusiveLazerToggleProc.
     */
    public void cmdLazerArrow() {
        if(!getScreenViewer().isLaserArrowOn()) {
        	getScreenViewer().setLaserType(0);
        	getScreenViewer().setLaserEnabled(true);

            mkPopupMenu.setSelectMenuItem(lazerArrowBtn, true);
            exclusiveLazerToggleProc(lazerArrowBtn);
        } else {
        	getScreenViewer().setLaserEnabled(false);

            mkPopupMenu.setSelectMenuItem(lazerArrowBtn, false);
        }
    }
    /**
     * Mirror of cmdLazerArrow with laser type 1.
     */
    public void cmdLazerCircle() {
        if(!getScreenViewer().isLaserCircleOn()) {
            getScreenViewer().setLaserType(1);
            getScreenViewer().setLaserEnabled(true);

            mkPopupMenu.setSelectMenuItem(lazerCircleBtn, true);
            exclusiveLazerToggleProc(lazerCircleBtn);
        } else {
            getScreenViewer().setLaserEnabled(false);

            mkPopupMenu.setSelectMenuItem(lazerCircleBtn, false);
        }
    }

    /**
     * Toggles from the icon's selected state, which setMousekeyButton keeps in step with the
     * control state.
     */
    public void cmdMousekeyIcon() {
        if(!mousekbIconBtn.isSelected()) {
            setMousekeyButton(true);
        } else {
            setMousekeyButton(false);
        }
    }
    /**
     * Forces control off without reading the current state.
     */
    public void cmdMousekeyInit() {
        setMousekeyButton(false);
    }

    /**
     * The argument is the current state, so its meaning is inverted: false switches control on,
     * true switches it off. SendAction is told twice, once here and once inside setMousekeyButton,
     * with the same value.
     */
    public void cmdMousekeyIcon(boolean toggle) {
        if(toggle == false) {
        	sndAct.EnableKeyMouseControl(true);
            setMousekeyButton(true);
        } else {
        	sndAct.EnableKeyMouseControl(false);
            setMousekeyButton(false);
        }
    }

    /**
     * Copies the four-state image set that matches m_selToolBtnIndex onto toolIconBtn; a value
     * outside 0 to 10 leaves the images unchanged.
     */
    private void setToolIcon() {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        switch(m_selToolBtnIndex) {
            case TOOL_DEFAULT:
                toolIconBtn.setIcon(imgLoader.toolIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.toolIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.toolIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.toolIcons[3]);
                break;
            case TOOL_SAVESCREEN:
                toolIconBtn.setIcon(imgLoader.saveScreenIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.saveScreenIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.saveScreenIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.saveScreenIcons[3]);
                break;
            case TOOL_SENDURL:
                toolIconBtn.setIcon(imgLoader.urlSendIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.urlSendIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.urlSendIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.urlSendIcons[3]);
                break;
            case TOOL_FILESEND:
                toolIconBtn.setIcon(imgLoader.fileSendIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.fileSendIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.fileSendIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.fileSendIcons[3]);
                break;
            case TOOL_FILEDOWNLOAD:
                toolIconBtn.setIcon(imgLoader.fileReceiveIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.fileReceiveIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.fileReceiveIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.fileReceiveIcons[3]);
                break;
            case TOOL_CLIPBOARD:
                toolIconBtn.setIcon(imgLoader.clipboardIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.clipboardIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.clipboardIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.clipboardIcons[3]);
                break;
            case TOOL_SENDSCREEN:
                toolIconBtn.setIcon(imgLoader.sendScreenIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.sendScreenIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.sendScreenIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.sendScreenIcons[3]);
                break;
            case TOOL_CHAT:
                toolIconBtn.setIcon(imgLoader.chatIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.chatIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.chatIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.chatIcons[3]);
                break;
            case TOOL_RECORD_START:
                toolIconBtn.setIcon(imgLoader.recordStartIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.recordStartIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.recordStartIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.recordStartIcons[3]);
                break;
            case TOOL_RECORD_END:
                toolIconBtn.setIcon(imgLoader.recordStopIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.recordStopIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.recordStopIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.recordStopIcons[3]);
                break;
            case TOOL_LANGKEY:
                toolIconBtn.setIcon(imgLoader.langConvIcons[0]);
                toolIconBtn.setRolloverIcon(imgLoader.langConvIcons[1]);
                toolIconBtn.setPressedIcon(imgLoader.langConvIcons[2]);
                toolIconBtn.setDisabledIcon(imgLoader.langConvIcons[3]);
                break;
        }

    }

	/**
	 * Switches screenIconBtn to the ratio-mark images, sets its text to 80 and repaints it.
	 */
	private void setRatioMarkIcon( int nratio) {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();

        screenIconBtn.setIcon(imgLoader.ratioMarkIcons[0]);
        screenIconBtn.setRolloverIcon(imgLoader.ratioMarkIcons[1]);
        screenIconBtn.setPressedIcon(imgLoader.ratioMarkIcons[2]);
        screenIconBtn.setDisabledIcon(imgLoader.ratioMarkIcons[3]);
        screenIconBtn.setRatioTxt( "80", true );
	    screenIconBtn.repaint();
	}

    private void setScreenIcon(int nRatio) {
		setRatioMarkIcon( nRatio );
    }

    /**
     * Copies the four-state image set that matches m_selAdditionBtnIndex onto additionIconBtn; an
     * unknown index leaves the images unchanged.
     */
    private void setAdditionIcon() {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        switch(m_selAdditionBtnIndex) {
            case ADDITION_DEFAULT:
                additionIconBtn.setIcon(imgLoader.additionIcons[0]);
                additionIconBtn.setRolloverIcon(imgLoader.additionIcons[1]);
                additionIconBtn.setPressedIcon(imgLoader.additionIcons[2]);
                additionIconBtn.setDisabledIcon(imgLoader.additionIcons[3]);
                break;
            case ADDITION_FAVORITE:
                additionIconBtn.setIcon(imgLoader.favoriteIcons[0]);
                additionIconBtn.setRolloverIcon(imgLoader.favoriteIcons[1]);
                additionIconBtn.setPressedIcon(imgLoader.favoriteIcons[2]);
                additionIconBtn.setDisabledIcon(imgLoader.favoriteIcons[3]);
                break;
            case ADDITION_SYSTEMINFO:
                additionIconBtn.setIcon(imgLoader.systemInfoIcons[0]);
                additionIconBtn.setRolloverIcon(imgLoader.systemInfoIcons[1]);
                additionIconBtn.setPressedIcon(imgLoader.systemInfoIcons[2]);
                additionIconBtn.setDisabledIcon(imgLoader.systemInfoIcons[3]);
                break;
            case ADDITION_PROCESSINFO:
                additionIconBtn.setIcon(imgLoader.processInfoIcons[0]);
                additionIconBtn.setRolloverIcon(imgLoader.processInfoIcons[1]);
                additionIconBtn.setPressedIcon(imgLoader.processInfoIcons[2]);
                additionIconBtn.setDisabledIcon(imgLoader.processInfoIcons[3]);
                break;
        }

    }

    /**
     * Cycles 1, 2, 3, 4 and back to 1; from the default 0 the next value is 1.
     */
    private void increaseScreenBtnIndex() {
        if(m_selScreenBtnIndex == SCREEN_REAL) {
            m_selScreenBtnIndex = SCREEN_80;
        } else {
        	m_selScreenBtnIndex = m_selScreenBtnIndex + 1;
        }
    }


	/**
	 * A ratio of 100 restores the plain screen images and clears the ratio text; any other value
	 * shows the ratio-mark images with that number, for example 75 shows "75". In both cases the
	 * ratio is then passed to the viewer, so this sets the viewer's ratio as well as the icon.
	 */
	public void setIconRatioMarkButton( int nRatio )
	{
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
		if( nRatio == 100 )
		{
            screenIconBtn.setIcon(imgLoader.screenIcons[0]);
            screenIconBtn.setRolloverIcon(imgLoader.screenIcons[1]);
            screenIconBtn.setPressedIcon(imgLoader.screenIcons[2]);
            screenIconBtn.setDisabledIcon(imgLoader.screenIcons[3]);
            screenIconBtn.setRatioTxt("",false);
		}
		else
		{

            screenIconBtn.setIcon(imgLoader.ratioMarkIcons[0]);
            screenIconBtn.setRolloverIcon(imgLoader.ratioMarkIcons[1]);
            screenIconBtn.setPressedIcon(imgLoader.ratioMarkIcons[2]);
            screenIconBtn.setDisabledIcon(imgLoader.ratioMarkIcons[3]);
            screenIconBtn.setRatioTxt( String.valueOf(nRatio), true );
		}
        screenIconBtn.repaint();
        getScreenViewer().setScreenRatio(nRatio);
		return;
	}

    /**
     * The screen icon does not open a popup; it asks the screen panel to change its ratio.
     */
    public void cmdMasterScreenIcon() {
        getScreenViewer().screenPanel.changeScreenRatio();
    }

    /**
     * Repeats the last tool action. The first setToolIcon refreshes the image for the current
     * index. The default index and save-screen both lead to a screenshot and make save-screen the
     * remembered action; the other cmd* calls store their own index again. Both record indexes go
     * to cmdRecordProc, which decides from the button text whether to start or stop.
     */
    public void cmdMasterToolIcon() {
        setToolIcon();

        switch(m_selToolBtnIndex) {
            case TOOL_DEFAULT:
            case TOOL_SAVESCREEN:
                m_selToolBtnIndex = TOOL_SAVESCREEN;
                setToolIcon();
                cmdSaveScreenshot();
                break;
            case TOOL_SENDURL:
                cmdSendURL();
                break;
            case TOOL_FILESEND:
                cmdFileSend();
                break;
            case TOOL_FILEDOWNLOAD:
                cmdFileReceive();
                break;
            case TOOL_CLIPBOARD:
                cmdOpenClipboardDlg();
                break;
            case TOOL_SENDSCREEN:
                cmdSendScreen();
                break;
            case TOOL_CHAT:
                cmdOpenChattingFrame();
                break;
            case TOOL_RECORD_START:
            case TOOL_RECORD_END:
                cmdRecordProc();
                break;
            case TOOL_LANGKEY:
                cmdClickLanguageKey();
                break;
        }
    }
    /**
     * Repeats the last addition action; the default index counts as favorites, so the first click
     * opens favorites and stores that choice.
     */
    public void cmdMasterAdditionIcon() {
        switch(m_selAdditionBtnIndex) {
            case ADDITION_DEFAULT:
            case ADDITION_FAVORITE:
                m_selAdditionBtnIndex = ADDITION_FAVORITE;
                setAdditionIcon();
                cmdFavorite();
                break;
            case ADDITION_SYSTEMINFO:
                m_selAdditionBtnIndex = ADDITION_SYSTEMINFO;
                setAdditionIcon();
                cmdSystemInfo();
                break;
            case ADDITION_PROCESSINFO:
                 m_selAdditionBtnIndex = ADDITION_PROCESSINFO;
                 setAdditionIcon();
                 cmdProcessInfo();
                 break;
        }
    }


    /**
     * In viewer mode 0 this starts free-curve drawing (type 0) and uses the pressed shape image
     * for every state to show that drawing is active. In any other mode it returns to the remote
     * pane, restores the painter images and deselects every drawing item. In both cases
     * cross-drawing is stopped afterwards if it was running.
     */
    public void cmdMasterPainterIcon() {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        if( getViewerMode() == 0 ) {
            painterIconBtn.setIcon(imgLoader.shapeIcons[2]);     //자유곡선
            painterIconBtn.setRolloverIcon(imgLoader.shapeIcons[2]);
            painterIconBtn.setPressedIcon(imgLoader.shapeIcons[2]);
            painterIconBtn.setDisabledIcon(imgLoader.shapeIcons[2]);

            callDrawPane(0);
            exclusiveDrawToggle(shapePaintBtn);
            paPopupMenu.setSelectMenuItem(shapePaintBtn, true);

        } else {
            painterIconBtn.setIcon(imgLoader.painterIcons[0]);
            painterIconBtn.setRolloverIcon(imgLoader.painterIcons[1]);
            painterIconBtn.setPressedIcon(imgLoader.painterIcons[2]);
            painterIconBtn.setDisabledIcon(imgLoader.painterIcons[3]);

            this.getScreenViewer().callRemotePane();
            releaseDrawToggle();
        }

        if( getScreenViewer().isCrossDraw() ) {
            getScreenViewer().stopCrossDraw();
        }
    }

    /**
     * Maps 0 to 4 to shape, line, rectangle, circle and arrow; any other index falls back to the
     * shape image and item. In mode 0 it always starts drawing. In drawing mode, choosing a
     * different type switches to it, while choosing the active type returns to the remote pane
     * unless cross-drawing is on, in which case nothing changes; with rectangle active, clicking
     * rectangle again leaves drawing.
     */
    public void cmdPainterIcon(int index) {
        ImageResources imgLoader = AppContext.getInstance().getImageResources();
        ImageIcon imgIcon;
        CustomButton painter;

        switch(index) {
            case 0:  //shape
                imgIcon = imgLoader.shapeIcons[2];
                painter= shapePaintBtn;
                break;
            case 1:  //line
                imgIcon = imgLoader.lineIcons[2];
                painter= linePaintBtn;
                break;
            case 2:  //rect
                imgIcon = imgLoader.rectIcons[2];
                painter= rectPaintBtn;
                break;
            case 3:  //circle
                imgIcon = imgLoader.circleIcons[2];
                painter= circlePaintBtn;
                break;
            case 4:  //arrow
                imgIcon = imgLoader.arrowIcons[2];
                painter= arrowPaintBtn;
                break;
            default:
                imgIcon = imgLoader.shapeIcons[2];
                painter= shapePaintBtn;
                break;
        }

        if(getViewerMode() == 0) {
            painterIconBtn.setIcon(imgIcon);
            painterIconBtn.setRolloverIcon(imgIcon);
            painterIconBtn.setPressedIcon(imgIcon);
            painterIconBtn.setDisabledIcon(imgIcon);
            callDrawPane(index);

            paPopupMenu.setSelectMenuItem(painter, true);
            exclusiveDrawToggle(painter);
        }
        else {
            if(index != getScreenViewer().getDrawType()) {
                painterIconBtn.setIcon(imgIcon);
                painterIconBtn.setRolloverIcon(imgIcon);
                painterIconBtn.setPressedIcon(imgIcon);
                painterIconBtn.setDisabledIcon(imgIcon);

                callDrawPane(index);

                paPopupMenu.setSelectMenuItem(painter, true);
                exclusiveDrawToggle(painter);
            }
            else {
                if(!getScreenViewer().isCrossDraw()) {
                painterIconBtn.setIcon(imgLoader.painterIcons[0]);
                painterIconBtn.setRolloverIcon(imgLoader.painterIcons[1]);
                painterIconBtn.setPressedIcon(imgLoader.painterIcons[2]);
                painterIconBtn.setDisabledIcon(imgLoader.painterIcons[3]);

                this.getScreenViewer().callRemotePane();
                paPopupMenu.setSelectMenuItem(painter, false);
                }
            }
        }

    }

    /**
     * Deselects the shape items other than the given one; the cross-draw item is not touched, so
     * it can stay selected alongside a shape, as cmdCrossDraw needs.
     */
    private void exclusiveDrawToggle(CustomButton cButton) {
        if(cButton != shapePaintBtn) {
            paPopupMenu.setSelectMenuItem(shapePaintBtn, false);
        }
        if(cButton != linePaintBtn) {
            paPopupMenu.setSelectMenuItem(linePaintBtn, false);
        }
        if(cButton != rectPaintBtn) {
            paPopupMenu.setSelectMenuItem(rectPaintBtn, false);
        }
        if(cButton != circlePaintBtn) {
            paPopupMenu.setSelectMenuItem(circlePaintBtn, false);
        }
        if(cButton != arrowPaintBtn) {
            paPopupMenu.setSelectMenuItem(arrowPaintBtn, false);
        }
    }
    /**
     * Unlike exclusiveDrawToggle, this also clears the cross-draw item, leaving no drawing item
     * selected.
     */
    private void releaseDrawToggle() {
        paPopupMenu.setSelectMenuItem(shapePaintBtn, false);
        paPopupMenu.setSelectMenuItem(linePaintBtn, false);
        paPopupMenu.setSelectMenuItem(rectPaintBtn, false);
        paPopupMenu.setSelectMenuItem(circlePaintBtn, false);
        paPopupMenu.setSelectMenuItem(crossPaintBtn, false);
        paPopupMenu.setSelectMenuItem(arrowPaintBtn, false);
    }

    public void cmdAllErase() {
        System.out.println("cmdAllErase");
        getScreenViewer().eraseAll();
    }
    /**
     * Acts only in viewer mode 1. With cross-drawing on, it resets just the normal painter image,
     * returns to the remote pane and then stops cross-drawing; otherwise it restores all four
     * painter images before returning to the remote pane.
     */
    public void cmdCloseDraw() {
    	if( 1 == getViewerMode() ) {
    		ImageResources imgLoader = AppContext.getInstance().getImageResources();

    		if( getScreenViewer().isCrossDraw() ) {
    			painterIconBtn.setIcon(imgLoader.painterIcons[0]);
    			getScreenViewer().callRemotePane();
                releaseDrawToggle();
                getScreenViewer().stopCrossDraw();
    		} else {
    			painterIconBtn.setIcon(imgLoader.painterIcons[0]);
    			painterIconBtn.setRolloverIcon(imgLoader.painterIcons[1]);
    			painterIconBtn.setPressedIcon(imgLoader.painterIcons[2]);
    			painterIconBtn.setDisabledIcon(imgLoader.painterIcons[3]);

    			getScreenViewer().callRemotePane();
                releaseDrawToggle();
    		}
    	}
    }

    // 교차 그리기
    public void cmdCrossDraw() {
    	ImageResources imgLoader = AppContext.getInstance().getImageResources();

    	// From mode 0, cross-drawing starts together with free-curve drawing, so both the shape
    	// and the cross items are shown as selected. In drawing mode it toggles: if it was on, it
    	// stops and returns to the remote pane; if it was off, it starts, erases the current
    	// drawing and marks the cross item.
    	if( 0 == getViewerMode() ) {
            painterIconBtn.setIcon(imgLoader.shapeIcons[2]);

            callDrawPane(0);
            paPopupMenu.setSelectMenuItem(shapePaintBtn, true);
            paPopupMenu.setSelectMenuItem(crossPaintBtn, true);
            exclusiveDrawToggle(shapePaintBtn);

            getScreenViewer().startCrossDraw();
    	} else {
               if(getScreenViewer().isCrossDraw()) {
                   painterIconBtn.setIcon(imgLoader.painterIcons[0]);

                   this.getScreenViewer().callRemotePane();
                   releaseDrawToggle();
                   getScreenViewer().stopCrossDraw();
               } else {
                   getScreenViewer().startCrossDraw();
                   getScreenViewer().eraseDrawPane();
                   paPopupMenu.setSelectMenuItem(crossPaintBtn, true);
               }
    	}
    }

    /**
     * Same start paths as cmdCrossDraw, but it never stops cross-drawing: in drawing mode with
     * cross-drawing already on it does nothing, and it does not erase the drawing.
     */
    public void cmdForceCrossDrawStart() {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();

		if(getViewerMode() == 0) {
			painterIconBtn.setIcon(imgLoader.shapeIcons[2]);

            callDrawPane(0);
            paPopupMenu.setSelectMenuItem(shapePaintBtn, true);
            paPopupMenu.setSelectMenuItem(crossPaintBtn, true);
            exclusiveDrawToggle(shapePaintBtn);
			getScreenViewer().startCrossDraw();
		}
		else {
			if(!getScreenViewer().isCrossDraw()) {
				getScreenViewer().startCrossDraw();
			    paPopupMenu.setSelectMenuItem(crossPaintBtn, true);
			}
		}
	}
	/**
	 * Does nothing in mode 0; in any other mode it always returns to the remote pane and stops
	 * cross-drawing, whether or not cross-drawing was on.
	 */
	public void cmdForceCrossDrawEnd() {

		if(getViewerMode() == 0)
			return;

		ImageResources imgLoader = AppContext.getInstance().getImageResources();

		painterIconBtn.setIcon(imgLoader.painterIcons[0]);
		this.getScreenViewer().callRemotePane();
		releaseDrawToggle();
        getScreenViewer().stopCrossDraw();
	}

    /**
     * Thin wrappers around the viewer, so the drawing commands above read as panel calls.
     */
    private void callDrawPane(int index) {
        getScreenViewer().callDrawPane(index);
    }
    private void eraseDrawPane(int index) {
        getScreenViewer().eraseDrawPane();
    }
    private void callRemotePane() {
        getScreenViewer().callRemotePane();
    }
    /**
     * The drawing commands treat 0 as not drawing; cmdCloseDraw acts only on 1.
     */
    private short getViewerMode() {
        return getScreenViewer().getViewerMode();
    }

    /**
     * true shows the maximize images (the window is at normal size); false shows the restore
     * images (the window fills the screen).
     */
    private void changeMaxSysIcon(boolean changeMax) {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        if(changeMax) {
            sysMaxBtn.setIcon(imgLoader.sysMaxIcons[0]);
            sysMaxBtn.setRolloverIcon(imgLoader.sysMaxIcons[1]);
            sysMaxBtn.setPressedIcon(imgLoader.sysMaxIcons[2]);
            sysMaxBtn.setDefaultIcon(imgLoader.sysMaxIcons[0]);
        } else {
            // change to restore
            sysMaxBtn.setIcon(imgLoader.sysRestoreIcons[0]);
            sysMaxBtn.setRolloverIcon(imgLoader.sysRestoreIcons[1]);
            sysMaxBtn.setPressedIcon(imgLoader.sysRestoreIcons[2]);
            sysMaxBtn.setDefaultIcon(imgLoader.sysRestoreIcons[0]);
        }
    }

    /**
     * Size modes 0 and 1 go to full size and store mode 2; any other value returns to normal size
     * and stores mode 1, and the images switch to match. Mode 0 returns early, so only the other
     * two paths reach the navigator refresh check below.
     */
    public void cmdMaxWindow() {
    	//화면 유형을 가져온다.
    	int type = getScreenViewer().getSizeMode();

    	if(type == 0) {
            getMainFrame().fullSizeFrame();
            getScreenViewer().setSizeMode(2);
            changeMaxSysIcon(false);
            return;
        }else if(type == 1) {
            getMainFrame().fullSizeFrame();
            getScreenViewer().setSizeMode(2);

            changeMaxSysIcon(false);

        } else {
            getMainFrame().normalSizeFrame();
            getScreenViewer().setSizeMode(1);
            changeMaxSysIcon(true);
        }
        if( AppContext.getInstance().getRunMode() == "4")
        	getScreenViewer().refreshNavigator();
    }
    /**
     * Both calls go to the main frame, one after the other.
     */
    public void cmdMiniWindow() {
        getMainFrame().minimumSize();
        getMainFrame().miniSizeFrame();
    }

    /**
     * Drags on the panel or on any listened button are passed unchanged to the main frame; event
     * coordinates stay relative to the component that was dragged on.
     */
    public void mouseDragged(MouseEvent evt)
    {
        BackgroundImage mainFrm = getMainFrame();

        if(mainFrm != null) {
            mainFrm.mouseDragged(evt);
        }
    }

    /**
     * True when any one of the six popups is visible.
     */
    private boolean isVisiblePopup(){
        boolean ret = false;

        if(flPopupMenu.isVisible())
            ret = true;
        if(mkPopupMenu.isVisible())
            ret = true;
        if(paPopupMenu.isVisible())
            ret = true;
        if(tlPopupMenu.isVisible())
            ret = true;
        if(adtPopupMenu.isVisible())
            ret = true;
        if(scrPopupMenu.isVisible())
            ret = true;

        return ret;
    }

    /**
     * Moves over the panel background are passed to the main frame; moves over buttons are not.
     * While a popup is open, moving onto another header button shows that button's popup, so the
     * menus can be browsed by moving the mouse across them.
     */
    public void mouseMoved(MouseEvent e) {
    	if(e.getSource() == this) {
	        BackgroundImage mainFrm = getMainFrame();
	        if(mainFrm != null) {
	            mainFrm.mouseMoved(e);
	        }
    	}

    	if(!isVisiblePopup()) return;

        if(flashBtn == e.getSource())
        {
            Component comp = (Component) e.getSource();
            flPopupMenu.show(comp, e.getX(), e.getY());
        }
        else if(mousekbBtn == e.getSource())
        {
            Component comp = (Component) e.getSource();
            mkPopupMenu.show(comp, e.getX(), e.getY());
        }
        else if(painterBtn == e.getSource())
        {
            Component comp = (Component) e.getSource();
            paPopupMenu.show(comp, e.getX(), e.getY());
        }
        else if(toolBtn == e.getSource())
        {
            Component comp = (Component) e.getSource();
            tlPopupMenu.show(comp, e.getX(), e.getY());
        }
        else if(additionBtn == e.getSource())
        {
            Component comp = (Component) e.getSource();
            adtPopupMenu.show(comp, e.getX(), e.getY());
        }
        else if(screenBtn == e.getSource())
        {
            Component comp = (Component) e.getSource();
            scrPopupMenu.show(comp, e.getX(), e.getY());
        }
    }

    /**
     * An explicit position for dialogs; it takes effect only while the y value is nonzero.
     */
    private int m_dialogXPos = 0;
    private int m_dialogYPos = 0;
    public void setDialogPosition(int x, int y) {
        m_dialogXPos = x;
        m_dialogYPos = y;
    }

	/**
	 * A nonzero stored y returns the stored pair, even if x is 0. Otherwise the result is the
	 * frame origin plus the component's bounds, plus 5 and 28: with the frame at 100, 50 and a
	 * button at 272, 7 the dialog goes to 377, 85. The bounds are relative to this panel, so the
	 * result tracks the button only as far as the panel sits at the frame's origin.
	 */
	private Point getPositionModal(JComponent comp) {

		Point point = new Point(0,0);

		if( m_dialogYPos != 0 ) {
			point.x = m_dialogXPos;
			point.y = m_dialogYPos;
		}
		else {

			Rectangle compRec = comp.getBounds();
			Rectangle mainRec = getMainFrame().getBounds();
		point.x = mainRec.x + compRec.x + 5;
		point.y = mainRec.y + compRec.y + 28;

		}

        return point;
    }

    /**
     * Dialogs from the flash menu are anchored at flashBtn; the position is computed twice, once
     * for x and once for y, and both calls give the same point.
     */
    public void cmdControlSetting() {
        getScreenViewer().showControlSetting(getPositionModal(flashBtn).x, getPositionModal(flashBtn).y);
    }
    public void cmdScreenSetting() {
        getScreenViewer().showScreenSetting(getPositionModal(screenIconBtn).x, getPositionModal(screenIconBtn).y);
    }
    public void cmdRemoteMonitor() {
        getScreenViewer().showRemoteMonitor(getPositionModal(screenIconBtn).x, getPositionModal(screenIconBtn).y);
    }
    public void cmdNavigator() {
        JScreenViewer screenViewer = getScreenViewer();
        getPositionModal(screenIconBtn);
        getPositionModal(screenIconBtn);
        screenViewer.showNavigator();
    }
    public void cmdNavigatorOnRight() {
        JScreenViewer screenViewer = getScreenViewer();
    	this.getMainFrame().getBounds();
    	this.getWidth();
    	getPositionModal(screenIconBtn);
        screenViewer.showNavigator();
    }
    public void cmdUserratio() {
        getScreenViewer().showUserRatio(getPositionModal(screenIconBtn).x, getPositionModal(screenIconBtn).y);
    }
    /**
     * cmdAutoratio and cmdRealratio keep the two ratio items mutually exclusive before telling the
     * viewer.
     */
    public void cmdAutoratio() {
        scrPopupMenu.setSelectMenuItem(scrAutoratioBtn, true);
        scrPopupMenu.setSelectMenuItem(scrRealratioBtn, false);
        getScreenViewer().autoRatio();
    }
    public void cmdRealratio() {
        scrPopupMenu.setSelectMenuItem(scrRealratioBtn, true);
        scrPopupMenu.setSelectMenuItem(scrAutoratioBtn, false);
        getScreenViewer().realRatio();
    }

    /**
     * Indexes 0 and 1 select auto ratio, 2 clears both items, and 3 selects real size; any other
     * value leaves the selection unchanged.
     */
    public void setScreenRatioButton(int index) {
        switch(index) {
        case 0:
        case 1:
            scrPopupMenu.setSelectMenuItem(scrAutoratioBtn, true);
            scrPopupMenu.setSelectMenuItem(scrRealratioBtn, false);
            break;

        case 2:
            scrPopupMenu.setSelectMenuItem(scrRealratioBtn, false);
            scrPopupMenu.setSelectMenuItem(scrAutoratioBtn, false);
            break;

        case 3:
            scrPopupMenu.setSelectMenuItem(scrRealratioBtn, true);
            scrPopupMenu.setSelectMenuItem(scrAutoratioBtn, false);

            break;
        }
    }


    public void cmdRemoteRebootConnect() {
        getScreenViewer().remoteRebootConnect();
    }
    public void cmdSafeModeConnect() {
        getScreenViewer().safeModeConnect();
    }
    public void cmdAdminAccountConnect() {
        getScreenViewer().adminAccountConnect();
    }
    /**
     * The mode values are inverted: finding mode 1 sets mode 0 and selects the item, so 0 is the
     * state shown as trace on. Switching to 1 also clears the drawn trace and turns tracing off in
     * the screen panel.
     */
    public void cmdMouseTrace() {
         if(AppContext.mouseTraceMode == 1) {
        	 AppContext.setMouseTraceMode(0);
        	 mkPopupMenu.setSelectMenuItem(mouseTraceBtn, true);
         } else {
        	 AppContext.setMouseTraceMode(1);
             getScreenViewer().screenPanel.clearMouseTrace();
             getScreenViewer().screenPanel.setMouseTrace(false);
             mkPopupMenu.setSelectMenuItem(mouseTraceBtn, false);
        }
    }


    /**
     * Stores save-screen as the tool action and opens the screenshot dialog below the tool icon;
     * the image set is then applied once more after the dialog call returns.
     */
    public void cmdSaveScreenshot() {
        m_selToolBtnIndex = TOOL_SAVESCREEN;
        setToolIcon();
        getScreenViewer().showSaveScreenshot(getPositionModal(toolIconBtn).x, getPositionModal(toolIconBtn).y);

		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        toolIconBtn.setIcon(imgLoader.saveScreenIcons[0]);
        toolIconBtn.setRolloverIcon(imgLoader.saveScreenIcons[1]);
        toolIconBtn.setPressedIcon(imgLoader.saveScreenIcons[2]);
        toolIconBtn.setDisabledIcon(imgLoader.saveScreenIcons[3]);

    }
    public void cmdSendURL() {
        m_selToolBtnIndex = TOOL_SENDURL;
        setToolIcon();
        getScreenViewer().showSendUrl(getPositionModal(toolIconBtn).x, getPositionModal(toolIconBtn).y);
    }

    /**
     * Sends one fixed command pair over SendAction's data channel; no button state changes here.
     */
    public void cmdCtrlAltDel() {
    	sndAct.m_dataChannel.sendCommand(206, 150);
    }

    public void cmdOpenChattingFrame() {
        m_selToolBtnIndex = TOOL_CHAT;
        setToolIcon();
        getScreenViewer().openChattingFrame();
    }

    /**
     * true puts the item into its ready-to-record look (start text, images and tooltip); false
     * into its recording look (stop text, images and tooltip).
     */
    public void setRecordBtnState(boolean flag) {
		ImageResources imgLoader = AppContext.getInstance().getImageResources();
        if(flag) {
            recordBtn.setText(m_global.getString("S_RECORDSTART"));
            recordBtn.setIcon(imgLoader.recordStartIcons[0]);
            recordBtn.setRolloverIcon(imgLoader.recordStartIcons[1]);
            recordBtn.setPressedIcon(imgLoader.recordStartIcons[2]);
            recordBtn.setDisabledIcon(imgLoader.recordStartIcons[3]);
            recordBtn.setToolTipText(m_global.getString("S_TOOLTIP_RECORDSTART"));
        } else {
            recordBtn.setText(m_global.getString("S_RECORDSTOP"));
            recordBtn.setIcon(imgLoader.recordStopIcons[0]);
            recordBtn.setRolloverIcon(imgLoader.recordStopIcons[1]);
            recordBtn.setPressedIcon(imgLoader.recordStopIcons[2]);
            recordBtn.setDisabledIcon(imgLoader.recordStopIcons[3]);
            recordBtn.setToolTipText(m_global.getString("S_TOOLTIP_RECORDSTOP"));
        }
    }

    /**
     * The item's text is the recording state: if it equals the localized start string, recording
     * starts, otherwise it stops. The tool index is set to the opposite action, so the tool icon
     * offers the next step; for example, when idle, a click starts recording, the text becomes the
     * stop string and the icon shows stop.
     */
    public void cmdRecordProc() {
        String text = recordBtn.getText();
        if(text.equals(m_global.getString("S_RECORDSTART"))) {
            m_selToolBtnIndex = TOOL_RECORD_END;
            recordStart();
            setRecordBtnState(false);
        } else {
            m_selToolBtnIndex = TOOL_RECORD_START;
            recordStop();
            setRecordBtnState(true);
        }

        setToolIcon();
    }
    /**
     * The global record state is set before the viewer is told: 0 when starting and 1 when
     * stopping.
     */
    public void recordStart() {
    	AppContext.recordState = 0;
        getScreenViewer().recordStart();
    }
    public void recordStop() {
    	AppContext.recordState = 1;
        getScreenViewer().recordStop();
    }

    /**
     * Each tool command stores its own index before acting, so the tool icon then shows and
     * repeats that action.
     */
    public void cmdOpenClipboardDlg() {
        m_selToolBtnIndex = TOOL_CLIPBOARD;
        setToolIcon();
        getScreenViewer().showClipboard(getPositionModal(toolIconBtn).x, getPositionModal(toolIconBtn).y);
    }

    public void cmdSendScreen() {
        m_selToolBtnIndex = TOOL_SENDSCREEN;
        setToolIcon();
        getScreenViewer().sendScreen();
    }

    public void cmdFileSend() {
        m_selToolBtnIndex = TOOL_FILESEND;
        setToolIcon();
        AppContext.getInstance().getScreenViewer().fileSend();
    }
    public void cmdFileReceive() {
        m_selToolBtnIndex = TOOL_FILEDOWNLOAD;
        setToolIcon();
        getScreenViewer().fileReceive();
    }

    public void cmdRealsizeScreen() {
        getScreenViewer().screenPanel.realSize();
    }
    public void cmdAutosizeScreen() {
        getScreenViewer().screenPanel.autoSize();
    }

    /**
     * Returns the frame to its size before full screen: 2 full size, 1 normal, and any other value
     * leaves the frame as it is. The screen panel's restore time is always stamped.
     */
    private void restoreScreen() {
        int beforeFullscreenMode = getMainFrame().getBeforeFullscreenMode();

        if (beforeFullscreenMode == 2) {
            getMainFrame().fullSizeFrame();
        } else if (beforeFullscreenMode == 1) {
            getMainFrame().normalSizeFrame();
        }
        AppContext.getInstance().getScreenViewer().screenPanel.setRestoreTime(System.currentTimeMillis());
    }

    public void setFullScreenBtnText(String txt){
        scrFullBtn.setText(txt);
    }

    /**
     * Frame mode 3 counts as full screen; the call toggles between full screen and the earlier
     * size and relabels the item to offer the opposite action.
     */
    public void cmdFullScreen() {
        if(getScreenViewer().screenAdjuster.getFrameMode() == 3) {
            restoreScreen();
            scrFullBtn.setText(m_global.getString("S_SCREEN_FULL"));
        } else {
            getMainFrame().fullScreenViewer();
            scrFullBtn.setText(m_global.getString("S_SCREEN_RESTORE"));
        }
    }

    /**
     * Returns the screen panel to normal size and shows the maximize images again.
     */
    public void cmdNormalScreen() {
        getScreenViewer().screenPanel.normalSize();
        changeMaxSysIcon(true);
    }

    public void cmdRemoteScreenLock() {
        getScreenViewer().remoteScreenLock();
    }

    /**
     * Each addition command stores its index and image before opening its window below the
     * addition icon, so a later click on the icon repeats it.
     */
    public void cmdFavorite() {
        m_selAdditionBtnIndex = ADDITION_FAVORITE;
        setAdditionIcon();
        getScreenViewer().showFavorite(false, getPositionModal(additionIconBtn).x, getPositionModal(additionIconBtn).y);
    }

    public void cmdSystemInfo() {
        m_selAdditionBtnIndex = ADDITION_SYSTEMINFO;
        setAdditionIcon();
        getScreenViewer().showSystemInfo(false, getPositionModal(additionIconBtn).x, getPositionModal(additionIconBtn).y);
    }
    public void cmdProcessInfo() {
        m_selAdditionBtnIndex = ADDITION_PROCESSINFO;
        setAdditionIcon();
        getScreenViewer().showProcessInfo(false, getPositionModal(additionIconBtn).x, getPositionModal(additionIconBtn).y);
    }

    public void cmdClose() {
        getMainFrame().close();
    }

    /**
     * Every press on the panel or on a listened button first goes to the main frame. The close
     * button has no enabled check: run mode "4" closes only the viewer and any other run mode
     * terminates the application. The other three window buttons act only while enabled.
     */
    @Override
	public void mousePressed(MouseEvent evt) {
        getMainFrame().mousePressed(evt);

        if(evt.getSource() == sysCloseBtn) {
            if("4".equals(AppContext.getInstance().getRunMode()))
            	getScreenViewer().closeViewer();
            else
            	AppContext.getInstance().terminate();
        } else if(evt.getSource() == sysMaxBtn) {
            if(!sysMaxBtn.isEnabled()) return;
            cmdMaxWindow();
        } else if(evt.getSource() == sysMiniBtn) {
            if(!sysMiniBtn.isEnabled()) return;
            cmdMiniWindow();
        } else if(evt.getSource() == navigatorBtn) {
            if(!navigatorBtn.isEnabled()) return;
        	cmdNavigatorOnRight();
        }

    }

    /**
     * Clears the stored mouse position and raises a released flag in AppContext.
     */
    @Override
	public void mouseReleased(MouseEvent evt) {

    	m_nOldMousePosX = 0;
    	m_nOldMousePosY = 0;

    	AppContext.getInstance().mouseReleased=true;


    }


    /**
     * Icon buttons are handled first and return at once; popup items then go through one long
     * if-else chain. Each branch checks the item is enabled before calling its command, and the
     * thickness and colour items match a branch that does nothing. The lock item is tested only
     * for appType 1, the only case in which it exists.
     */
    @Override
	public void actionPerformed(ActionEvent a) {

        // Main component

        if(mousekbIconBtn == a.getSource())
        {
            if(!mousekbIconBtn.isEnabled()) return;
            cmdMousekeyIcon();
            return;
        } else if(painterIconBtn == a.getSource())
        {
            if(!painterIconBtn.isEnabled()) return;
            cmdMasterPainterIcon();
            return;
        } else if(screenIconBtn == a.getSource())
        {
            if(!screenIconBtn.isEnabled()) return;
            cmdMasterScreenIcon();
            return;
        } else if(toolIconBtn == a.getSource())
        {
            if(!toolIconBtn.isEnabled()) return;
            cmdMasterToolIcon();
            return;
        } else if(additionIconBtn == a.getSource())
        {
            if(!additionIconBtn.isEnabled()) return;
            cmdMasterAdditionIcon();
            return;
        }
        if(reConnectionBtn == a.getSource()) {
            if(!reConnectionBtn.isEnabled()) return;
            cmdRemoteReconnect();
        } else if(alwaysTopBtn == a.getSource()) {
            if(!alwaysTopBtn.isEnabled()) return;
            cmdAlwaysTop();
        } else if(reportPageBtn == a.getSource()) {
            if(!reportPageBtn.isEnabled()) return;
            cmdReportpage();
        } else if(settingBtn == a.getSource()) {
            if(!settingBtn.isEnabled()) return;
            cmdControlSetting();
        } else if(revFolderBtn == a.getSource()) {
            if(!revFolderBtn.isEnabled()) return;
            System.out.println("open folder ...");

            cmdOpenRevFolder();
        } else if(revListBtn == a.getSource()) {
            if(!revListBtn.isEnabled()) return;

            cmdOpenRevList();
        } else if(sesSndBtn == a.getSource()) {
            if(!sesSndBtn.isEnabled()) return;

            cmdOpenSessionShare();
        } else if(viewerLockBtn == a.getSource()) {
            if(!viewerLockBtn.isEnabled()) return;

            cmdViewerLock();
        } else if(rcPlayerBtn == a.getSource()) {
            if(!rcPlayerBtn.isEnabled()) return;

            cmdRemoteCallPlayer();
        } else if(remoteRebootBtn == a.getSource()) {
            if(!remoteRebootBtn.isEnabled()) return;

            cmdRemoteRebootConnect();
        } else if(safeModeBtn == a.getSource()) {
            if(!safeModeBtn.isEnabled()) return;

            cmdSafeModeConnect();
        } else if(adminAccountBtn == a.getSource()) {
            if(!adminAccountBtn.isEnabled()) return;

            cmdAdminAccountConnect();
        } else if(closeBtn == a.getSource()) {
            if(!closeBtn.isEnabled()) return;
            System.out.println("close ...");
            cmdClose();
        } else if(mousekbCtlBtn == a.getSource()) {
            if(!mousekbCtlBtn.isEnabled()) return;

            cmdMousekeyIcon();
        } else if(mouseTraceBtn == a.getSource()) {
            if(!mouseTraceBtn.isEnabled()) return;

            cmdMouseTrace();
        } else if(lazerArrowBtn == a.getSource()) {
            if(!lazerArrowBtn.isEnabled()) return;

            cmdLazerArrow();
        } else if(lazerCircleBtn == a.getSource()) {
            if(!lazerCircleBtn.isEnabled()) return;

            cmdLazerCircle();
        } else if(ctrlaltdelBtn == a.getSource()) {
            if(!ctrlaltdelBtn.isEnabled()) return;
            System.out.println("ctrl alt del");
            cmdCtrlAltDel();
        } else if(shapePaintBtn == a.getSource()) {
            if(!shapePaintBtn.isEnabled()) return;
            cmdPainterIcon(0);
        } else if(linePaintBtn == a.getSource()) {
            if(!linePaintBtn.isEnabled()) return;
            cmdPainterIcon(1);
        } else if(rectPaintBtn == a.getSource()) {
            if(!rectPaintBtn.isEnabled()) return;
            cmdPainterIcon(2);
        } else if(circlePaintBtn == a.getSource()) {
            if(!circlePaintBtn.isEnabled()) return;
            cmdPainterIcon(3);
        } else if(arrowPaintBtn == a.getSource()) {
            if(!arrowPaintBtn.isEnabled()) return;
            cmdPainterIcon(4);
        } else if((lineThickBtn == a.getSource()) || (lineColorBtn == a.getSource())) {
        } else if(allEraseBtn == a.getSource()) {
            if(!allEraseBtn.isEnabled()) return;
            cmdAllErase();
        } else if(crossPaintBtn == a.getSource()) {
            if(!crossPaintBtn.isEnabled()) return;
            cmdCrossDraw();
        } else if(scrSettingBtn == a.getSource()) {
            if(!scrSettingBtn.isEnabled()) return;

            cmdScreenSetting();
        } else if(rmtMntorBtn == a.getSource()) {
            if(!rmtMntorBtn.isEnabled()) return;

            cmdRemoteMonitor();
        } else if(scrNavigatorBtn == a.getSource()) {
            if(!scrNavigatorBtn.isEnabled()) return;
            cmdNavigator();
        } else if(scrUserratioBtn == a.getSource()) {
            if(!scrUserratioBtn.isEnabled()) return;
            cmdUserratio();
        } else if(scrAutoratioBtn == a.getSource()) {
            if(!scrAutoratioBtn.isEnabled()) return;
            cmdAutoratio();
        } else if(scrRealratioBtn == a.getSource()) {
            if(!scrRealratioBtn.isEnabled()) return;
            cmdRealratio();
        } else if(scrFullBtn == a.getSource()) {
            if(!scrFullBtn.isEnabled()) return;
            cmdFullScreen();
        } else if(AppContext.appType == 1 && rmtScrLock == a.getSource()) {
            if(!rmtScrLock.isEnabled()) return;
            cmdRemoteScreenLock();
        } else if(scrSaveBtn == a.getSource()) {
            if(!scrSaveBtn.isEnabled()) return;
            cmdSaveScreenshot();
        } else if(urlSndBtn == a.getSource()) {
            if(!urlSndBtn.isEnabled()) return;
            cmdSendURL();
        } else if(fleSndBtn == a.getSource()){
            if(!fleSndBtn.isEnabled()) return;
            cmdFileSend();
        } else if(fleRcvBtn == a.getSource()){
            if(!fleRcvBtn.isEnabled()) return;
            cmdFileReceive();
        } else if(clpBrdBtn == a.getSource()) {
            if(!clpBrdBtn.isEnabled()) return;

            cmdOpenClipboardDlg();
        } else if(scrSndBtn == a.getSource()) {
            if(!scrSndBtn.isEnabled()) return;

            cmdSendScreen();
        } else if(chatBtn == a.getSource()) {
            if(!chatBtn.isEnabled()) return;

            cmdOpenChattingFrame();
        } else if(recordBtn == a.getSource()) {
            if(!recordBtn.isEnabled()) return;

            cmdRecordProc();
        } else if(langConvBtn == a.getSource()) {
            if(!langConvBtn.isEnabled()) return;

            cmdClickLanguageKey();
        } else if(favBtn == a.getSource()) {
            if(!favBtn.isEnabled()) return;
            cmdFavorite();
        } else if(sysinfoBtn == a.getSource()) {
            if(!sysinfoBtn.isEnabled()) return;
            cmdSystemInfo();
        } else if(prsinfoBtn == a.getSource()) {
            if(!prsinfoBtn.isEnabled()) return;
            cmdProcessInfo();
        }
    }

    /**
     * Opens the report page anchored at flashBtn, like the other flash-menu dialogs.
     */
    public void cmdReportpage() {
        getScreenViewer().showReportPage(getPositionModal(flashBtn).x, getPositionModal(flashBtn).y);
    }

    public void cmdViewerLock() {
        getScreenViewer().viewerLock();
    }

    public void cmdRemoteCallPlayer() {
        getScreenViewer().remoteCallPlayer();
    }

    /**
     * Stores the language key as the tool action, so a later click on the tool icon sends it
     * again.
     */
    public void cmdClickLanguageKey() {
        m_selToolBtnIndex = TOOL_LANGKEY;
        setToolIcon();
        getScreenViewer().clickLanguageKey();
    }

    public void cmdOpenSessionShare() {
        getScreenViewer().showSessionShare(getPositionModal(flashBtn).x, getPositionModal(flashBtn).y);
    }

    public void cmdOpenRevFolder() {
        getScreenViewer().openRevFolder();
    }
    public void cmdOpenRevList() {
        getScreenViewer().openRevList();
    }

    /**
     * Popup menus created by __addPopupMenu; they are null until initialize() runs.
     */
    public PaintPopup flPopupMenu;//장치바 팝업
    public PaintPopup mkPopupMenu;//마우스키
    public PaintPopup paPopupMenu;//페인터팝업

    public PaintPopup scrPopupMenu;//스크린팝업
    public PaintPopup tlPopupMenu;//툴팝업
    public PaintPopup adtPopupMenu;//부가기능

    /**
     * Runs only when osType is 1, from initialize(); it adds About and Preferences entries to the
     * application menu and routes their events through AppleMenuListener.
     */
    private void addAppleMenu() {
        app = Application.getApplication();
        app.addAboutMenuItem();
        app.addPreferencesMenuItem();
        app.setEnabledAboutMenu(true);

        AppleMenuListener appMenuListener = new AppleMenuListener();
        app.addApplicationListener(appMenuListener);
    }

    private Application app = null;
    /**
     * An inner class so the menu handlers can call this panel's commands directly.
     */
    class AppleMenuListener extends ApplicationAdapter {
        /**
         * The message depends on appType; for any other value it stays null. The dialog's parent
         * is the cached mainFrm field, which is still null if getMainFrame has not run yet, and
         * setHandled marks the event as consumed.
         */
        @Override
		public void handleAbout(ApplicationEvent e) {
            System.out.println("version menu");

            String buildMessage = null;
            if(AppContext.appType == 0) {
            	buildMessage="\nRemoteCall 5.0\n\n\n\n"
            		+"Version 1.0.4.2 \n\n"
                	+"Copyright © 2004~2010 Example Software. ALL RIGHTS RESERVED.";
            } else if(AppContext.appType == 1) {
            	buildMessage="\nRemoteView\n\n\n\n"
            		+"Version 1.0.0.alpha1\n\n"
                	+"Copyright © 2004~2010 Example Software. ALL RIGHTS RESERVED.";
            }

            JOptionPane.showMessageDialog(mainFrm, buildMessage, "Version", JOptionPane.PLAIN_MESSAGE, AppContext.getInstance().getImageResources().versionIcon);
            e.setHandled(true);
        }
        /**
         * An open dialog is closed first, unless its visible mode is 999; the active dialog is
         * cast to ScreenshotDialog, so it must be of that type. The control settings dialog then
         * opens at flashBtn's position.
         */
        @Override
		public void handlePreferences(ApplicationEvent e) {
            System.out.println("preferences menu");

            // 열려 있는 대화상자를 닫은 뒤 컨트롤 설정을 연다
            if (AppContext.getInstance().getScreenViewer().getActiveDialog() != null
                    && ((ScreenshotDialog) AppContext.getInstance().getScreenViewer().getActiveDialog()).getVisibleMode() != 999) {
                ((ScreenshotDialog) AppContext.getInstance().getScreenViewer().getActiveDialog()).close();
            }
            cmdControlSetting();
        }


        /**
         * Quitting from the application menu goes through cmdClose, so it takes the same path as
         * the close item in the flash popup.
         */
        @Override
		public void handleQuit(ApplicationEvent e) {
            System.out.println("quit menu");

            cmdClose();
        }
    }
}
