/*
 * Drives an administration dialog that copies selected settings from one workspace, opened when
 * the dialog is built, into each workspace the user picks from a list of all other workspaces. The
 * constructor opens that workspace and builds the form. check4OK keeps the OK button disabled
 * until at least one target and at least one of the four content options are chosen. OK starts
 * AdjustRunnable on a new thread, which opens each target in turn, copies directory settings,
 * enumeration types and user defined attributes, and fills the three delete lists with outdated
 * destination objects, which are deleted before the target is closed when 'delete existing' is
 * set. Errors are counted in errorCount and written to a progress dialog; after the last target
 * the source workspace is closed and the dialog disposed.
 */
package de.cynotia.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.cynotia.bitinterface.ENUMELEMENT_INFO;
import de.cynotia.bitinterface.ENUMTYPE_INFO;
import de.cynotia.bitinterface.IAccessDenied;
import de.cynotia.bitinterface.IBadInvocationOrder;
import de.cynotia.bitinterface.IConstraintViolation;
import de.cynotia.bitinterface.IEnumElement;
import de.cynotia.bitinterface.IEnumElementHelper;
import de.cynotia.bitinterface.IEnumType;
import de.cynotia.bitinterface.IEnumTypeHelper;
import de.cynotia.bitinterface.IFatalError;
import de.cynotia.bitinterface.IInvalidObjectReference;
import de.cynotia.bitinterface.INoPrivilege;
import de.cynotia.bitinterface.INotFound;
import de.cynotia.bitinterface.IParamError;
import de.cynotia.bitinterface.ITransactionRolledback;
import de.cynotia.bitinterface.IUDADefinition;
import de.cynotia.bitinterface.IUDADefinitionHelper;
import de.cynotia.bitinterface.IUDATemplate;
import de.cynotia.bitinterface.IUDATemplateHelper;
import de.cynotia.bitinterface.IUnknownError;
import de.cynotia.bitinterface.IWorkspace;
import de.cynotia.bitinterface.OPEN_WS_INFO;
import de.cynotia.bitinterface.UDADEFINITION_INFO;
import de.cynotia.bitinterface.UDATEMPLATE_INFO;
import de.cynotia.bitinterface.WORKSPACE_ADMIN_INFO;
import de.cynotia.bitinterface.WORKSPACE_INFO;
import de.cynotia.util.CancelButton;
import de.cynotia.util.EscapeDlg;
import de.cynotia.util.FocusPolicy;
import de.cynotia.util.PrintfFormat;
import de.cynotia.util.ProcessBarDialog;
import de.cynotia.util.ScreenUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.NO_PERMISSION;

/**
 * Copies attributes, hyperlink-directories, enum-types, ... from or to a workspace.
 */
public class AdjustWorkspaceDialog extends EscapeDlg {
   private static final long serialVersionUID = 4064205076173482020L;

   /**
    * The owning frame, cast to AdminClient in the constructor; its workspace model opens and
    * closes the source and each target workspace.
    */
   private AdminClient theApp = null;
   /**
    * Describes the workspace the dialog was opened for: it is the copy source, its name fills the
    * titles, and its OID keeps it out of the target list.
    */
   private WORKSPACE_ADMIN_INFO workspaceInfo = null;
   /**
    * Open handle of the copy source, obtained in the constructor; its obj is read by the
    * comparison steps, and cleanUp closes it and sets it to null so it is closed at most once.
    */
   private OPEN_WS_INFO sourceWorkspace = null;
   /**
    * All workspaces known when the form was built, including the source itself.
    */
   private WORKSPACE_ADMIN_INFO[] wsInfoArray = null;
   /**
    * Shows target workspace names, which are the keys of workspaceInfoMap; multiple selection lets
    * one run adjust several targets.
    */
   private JList sourceWsList = null;
   private JCheckBox udaCheckBox;
   private JCheckBox enumTypesCheckBox;
   private JCheckBox hyperlinkDirCheckBox;
   private JCheckBox importDirCheckBox;
   /**
    * When checked, destination UDA definitions, enum types and enum elements without a matching
    * counterpart in the source are queued and deleted; the run reads its state again, not only the
    * click handler.
    */
   private JCheckBox deleteExistingCheckBox;
   private JButton okButton;
   private CancelButton cancelButton;
   /**
    * Progress dialog created in AdjustRunnable.run; log and error write into it, so they may only
    * be called after run has created it.
    */
   private ProcessBarDialog pbd;
   /**
    * Counts problems over the whole run across all targets; raised by error and by the failed-open
    * branch, and reported in the final log line.
    */
   private int errorCount = 0;
   /**
    * Deletion queues, replaced by new lists for each target in copyWorkspaceAttributes, filled
    * while adjusting and worked off by the delete methods at the end of that target.
    */
   private List<ENUMTYPE_INFO> deleteEnumTypes;
   private List<ENUMELEMENT_INFO> deleteEnumElements;
   private List<UDADEFINITION_INFO> deleteUDADefinitions;
   /**
    * True while adjustUDAEnum adjusts an enum type on behalf of a UDA; adjustEnumElements then
    * queues no element deletions.
    */
   private boolean isUDAAdjustment = false;
   /**
    * Maps each target name to its info; being a TreeMap, the list shows names in sorted order, and
    * two workspaces with the same name leave only the one put last.
    */
   private TreeMap<String, WORKSPACE_ADMIN_INFO> workspaceInfoMap = new TreeMap<String, WORKSPACE_ADMIN_INFO>();
   /**
    * Custom focus order; check4OK inserts the OK button into it and removes it again.
    */
   private FocusPolicy focusPolicy;


   /**
    * Opens the source workspace before building any UI, so a failure to open ends the constructor
    * with one of the declared exceptions and the form is never built.
    */
   public AdjustWorkspaceDialog(Frame frame, boolean modal, WORKSPACE_ADMIN_INFO wsInfo) throws IParamError,
         IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference,
         ITransactionRolledback, IUnknownError, IBadInvocationOrder {

      super(frame, modal);

      // The frame must be the AdminClient; any other Frame makes this cast throw
      // ClassCastException.
      theApp = (AdminClient) frame;
      workspaceInfo = wsInfo;

      // Held open for the dialog's lifetime; Cancel, Esc and the end of a run each reach cleanUp,
      // which closes it.
      sourceWorkspace = theApp.theWorkspaceModel.openWorkspace(workspaceInfo, true);

      // The form is built only once the source is open, since the title and the target list depend
      // on workspaceInfo.
      initComponents();
   }


   /**
    * Kind of 'Init'-method.
    */
   private void initComponents() {
      // One shared listener re-runs check4OK whenever a content check box toggles, so the OK state
      // follows the current choice; the delete box is not attached to it.
      ItemListener itemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            check4OK();
         }
      };

      // Seven columns: target list, content boxes and options separated by fixed gaps, then the
      // button column; the last row grows so extra height goes below the controls.
      FormLayout layout = new FormLayout("pref:grow, 16dlu, pref:grow, 16dlu, pref:grow, 32dlu, pref", "pref, 4dlu, "
            + "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, " + "4dlu:grow");

      String title = AdminClient.rb.getString("ADJUST_WS_DLG_TITLE");

      // The title resource holds a printf pattern that receives the source workspace name.
      setTitle(new PrintfFormat(title).sprintf(workspaceInfo.WSName));

      PanelBuilder builder = new PanelBuilder(layout);
      builder.setDefaultDialogBorder();
      CellConstraints cc = new CellConstraints();

      // A separate model is refreshed here only to list the workspaces that may become targets.
      WorkspaceModel wsModel = new WorkspaceModel(theApp);
      wsModel.update();
      wsInfoArray = wsModel.getWorkspaces();

      for (int i = 0; i < wsInfoArray.length; ++i) {
         // Compares OIDs as strings so the source workspace itself is not offered as a target.
         if (new String(wsInfoArray[i].OID).compareTo(new String(workspaceInfo.OID)) != 0) {
            workspaceInfoMap.put(wsInfoArray[i].WSName, wsInfoArray[i]);
         }
      }
      // The list contents are fixed here; workspaces created after the dialog opened do not
      // appear.
      sourceWsList = new JList(workspaceInfoMap.keySet().toArray());
      sourceWsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      sourceWsList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while a drag selection is still changing, so check4OK
            // runs once per finished selection.
            if (!e.getValueIsAdjusting()) {
               check4OK();
            }
         }
      });
      sourceWsList.setVisibleRowCount(15);

      JScrollPane scrollPane = new JScrollPane(sourceWsList);
      scrollPane.setPreferredSize(new Dimension(150, 200));
      // The list spans rows 3 to 12, beside all check boxes.
      builder.add(scrollPane, cc.xywh(1, 3, 1, 10));

      udaCheckBox = new JCheckBox(AdminClient.rb.getString("ADJUST_WS_DLG_UDA_CHKBOX"));
      udaCheckBox.setMnemonic(AdminClient.rb.getString("ADJUST_WS_DLG_UDA_CHKBOX_MNC").charAt(0));
      udaCheckBox.addItemListener(itemListener);
      builder.add(udaCheckBox, cc.xy(3, 3));

      enumTypesCheckBox = new JCheckBox(AdminClient.rb.getString("ADJUST_WS_DLG_ENUMTYPES_CHKBOX"));
      enumTypesCheckBox.setMnemonic(AdminClient.rb.getString("ADJUST_WS_DLG_ENUMTYPES_CHKBOX_MNC").charAt(0));
      enumTypesCheckBox.addItemListener(itemListener);
      builder.add(enumTypesCheckBox, cc.xy(3, 5));

      hyperlinkDirCheckBox = new JCheckBox(AdminClient.rb.getString("ADJUST_WS_DLG_HYPERLINKDIR_CHKBOX"));
      hyperlinkDirCheckBox.setMnemonic(AdminClient.rb.getString("ADJUST_WS_DLG_HYPERLINKDIR_CHKBOX_MNC").charAt(0));
      hyperlinkDirCheckBox.addItemListener(itemListener);
      // Row 7 stays empty, leaving a gap between the enumeration box and the two directory boxes.
      builder.add(hyperlinkDirCheckBox, cc.xy(3, 9));

      importDirCheckBox = new JCheckBox(AdminClient.rb.getString("ADJUST_WS_DLG_IMPORTDIR_CHKBOX"));
      importDirCheckBox.setMnemonic(AdminClient.rb.getString("ADJUST_WS_DLG_IMPORTDIR_CHKBOX").charAt(0));
      importDirCheckBox.addItemListener(itemListener);
      builder.add(importDirCheckBox, cc.xy(3, 11));

      // Not attached to the shared item listener: this option never changes whether OK is enabled,
      // only how the run treats leftovers.
      deleteExistingCheckBox = new JCheckBox(AdminClient.rb.getString("ADJUST_WS_DLG_DELETE_EXISTING_CHKBOX"));
      deleteExistingCheckBox.setMnemonic(AdminClient.rb.getString("ADJUST_WS_DLG_DELETE_EXISTING_CHKBOX_MNC").charAt(
            0));
      builder.add(deleteExistingCheckBox, cc.xy(5, 3));
      // An action listener fires on user activation, so the notice appears when the user switches
      // the box on.
      deleteExistingCheckBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onDeleteExisting();
         }
      });

      okButton = new JButton(AdminClient.rb.getString("USER_DLG_OK_BTN"));
      okButton.setMnemonic(AdminClient.rb.getString("USER_DLG_OK_BTN_MNC").charAt(0));
      // Starts disabled because no target and no content option are selected yet.
      okButton.setEnabled(false);

      cancelButton = new CancelButton(AdminClient.rb.getString("USER_DLG_CANCEL_BTN"));
      cancelButton.setMnemonic(AdminClient.rb.getString("USER_DLG_CANCEL_BTN_MNC").charAt(0));

      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onCancel();
         }
      });

      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onOK();
         }
      });

      builder.addSeparator(AdminClient.rb.getString("ADJUST_WS_DLG_DEST_LBL"), cc.xy(1, 1));
      builder.addSeparator(AdminClient.rb.getString("ADJUST_WS_DLG_ATTR_LBL"), cc.xy(3, 1));
      builder.addSeparator(AdminClient.rb.getString("ADJUST_WS_DLG_OPTIONS_LBL"), cc.xy(5, 1));
      builder.add(okButton, cc.xy(7, 1));
      builder.add(cancelButton, cc.xy(7, 3));

      JPanel panel = builder.getPanel();
      this.getContentPane().add(panel);

      // -- Focus-Handling
      // Der OK-Knopf ist nur fokussierbar, wenn mind. ein Attribut ausgewaehlt
      // wurde,
      // _und_ mindestens ein Workspace aus der Liste ausgewaehlt wurde.
      // check4OK() nimmt die Verwaltung des OK-Knopfs vor
      ArrayList<Component> fa = new ArrayList<Component>();
      // Cancel is added last, so check4OK's insertion at count minus one passes the index of this
      // cancel entry.
      fa.add(sourceWsList);
      fa.add(udaCheckBox);
      fa.add(enumTypesCheckBox);
      fa.add(hyperlinkDirCheckBox);
      fa.add(importDirCheckBox);
      fa.add(deleteExistingCheckBox);
      fa.add(cancelButton);

      focusPolicy = new FocusPolicy(fa);
      setFocusTraversalPolicy(focusPolicy);
      // und letztendlich: OK ist der Default-Knopf
      getRootPane().setDefaultButton(okButton);

      // Packs first so the measured size serves both for centring and as minimum size, keeping the
      // form from shrinking below its natural layout.
      pack();
      int width = getWidth();
      int height = getHeight();
      ScreenUtil.center(this, width, height);
      this.setMinimumSize(new Dimension(width, height));
   }


   /**
    * Checks if the OK-button may be enabled.
    */
   private void check4OK() {
      // Enabling needs a selected target and at least one content box; the delete box alone never
      // enables OK.
      boolean enableOK = false;
      if ((sourceWsList.getSelectedIndices().length > 0)
            && (udaCheckBox.isSelected() || enumTypesCheckBox.isSelected() || hyperlinkDirCheckBox.isSelected() || importDirCheckBox
                  .isSelected())) {
         enableOK = true;
         // A focus order number of -1 is taken to mean OK is not yet in the order, which keeps
         // repeated calls from inserting it twice.
         if (focusPolicy.getFocusOrderNumber(okButton) == -1) {
            // With the seven components registered in initComponents, the position passed is 6,
            // where cancelButton sits.
            int ftc = focusPolicy.getFocusableComponentCount();
            focusPolicy.addFocusableComponent(okButton, ftc - 1);
         }
      }
      else {
         // Runs on every disable, including when OK is already absent from the order.
         focusPolicy.removeFocusableComponent(okButton);
      }
      okButton.setEnabled(enableOK);
   }


   /**
    * Informs the user about the meaning of 'delete existing'
    */
   private void onDeleteExisting() {
      // Only switching the option on shows the notice; switching it off is silent.
      if (deleteExistingCheckBox.isSelected()) {
         JOptionPane.showMessageDialog(this, AdminClient.rb.getString("ADJUST_WS_DLG_DELETE_EXISTING_INFO"),
               AdminClient.rb.getString("ADJUST_WS_DLG_DELETE_EXISTING_TITLE"), JOptionPane.INFORMATION_MESSAGE);
      }
   }


   /**
    * Cleanup: closes the source workspace and the dialog
    */
   private void cleanUp() {
      // The null check and reset mean a second call closes nothing again and only disposes.
      if (sourceWorkspace != null) {
         theApp.theWorkspaceModel.closeWorkspace(sourceWorkspace);
         sourceWorkspace = null;
      }
      // Disposal happens here for Cancel, Esc and the end of a run alike.
      dispose();
   }


   /**
    * Event-handler for button 'cancel'.
    */
   private void onCancel() {
      // dispose() is called
      cleanUp();
   }


   /**
    * Event-handler for button 'ok'.
    * <p/>
    * Note that the dialog is only hidden. It will be disposed as soon as the run-method of the Runnable 'AdjustRunnable' is
    * finished.
    */
   private void onOK() {
      // The work runs off the event thread; the dialog is only hidden, so its fields and check
      // boxes stay readable by AdjustRunnable until it calls cleanUp.
      Thread t = new Thread(new AdjustRunnable());
      t.start();
      setVisible(false);
   }

   /**
    * Runs the whole adjustment for each selected target one after another, then marks the progress
    * dialog finished and releases the source workspace.
    */
   private final class AdjustRunnable implements Runnable {
      public void run() {
         // The selected names are read from the hidden list; they are the keys of
         // workspaceInfoMap.
         Object[] ws = sourceWsList.getSelectedValues();
         String sourceWsTitle = null;
         String s = null;
         String title = AdminClient.rb.getString("ADJUST_WS_DLG_TITLE");

         s = new PrintfFormat(title).sprintf(workspaceInfo.WSName);
         // The progress dialog has to exist before the first log call, since log and error write
         // into pbd.
         pbd = new ProcessBarDialog(theApp.getConnection(), s);
         pbd.setMessage(s);
         pbd.setStatus(ProcessBarDialog.STATUS_RUNNING);
         pbd.setVisible(true);
         // The workspace given to the constructor is logged as source; each list entry becomes a
         // target below.
         log("Source workspace: " + workspaceInfo.WSName + "\n");

         // Exceptions inside one target are caught in copyWorkspaceAttributes, so the loop goes on
         // to the next target.
         for (int i = 0; i < ws.length; i++) {
            sourceWsTitle = (String) ws[i];
            WORKSPACE_ADMIN_INFO wInfo = (WORKSPACE_ADMIN_INFO) workspaceInfoMap.get(sourceWsTitle);
            copyWorkspaceAttributes(wInfo);
         }
         // errorCount here is the total over all targets of this run.
         log("\nAdjustment completed with " + errorCount + " errors.");
         pbd.setStatus(ProcessBarDialog.STATUS_FINISHED);
         // Closes the source workspace and disposes the hidden dialog; pbd is not disposed here.
         cleanUp();
      }
   }


   /**
    * Counts the problem and writes it, marked as ERROR and ended by a line break, to the progress
    * dialog; pbd must already exist.
    */
   private void error(String text) {
      ++errorCount;
      pbd.addDetailedMessage(" ERROR: " + text + "\n");
   }


   /**
    * Log stuff to dialog.
    */
   private void log(String text) {
      // Writes text unchanged; callers supply their own line breaks and indentation.
      pbd.addDetailedMessage(text);
   }


   /**
    * Copies the selected attributes of the source workspace into the given target workspace.
    */
   private void copyWorkspaceAttributes(WORKSPACE_ADMIN_INFO wsInfo) {
      // Fresh deletion queues per target, so objects found in one target are never deleted from
      // another.
      deleteEnumElements = new ArrayList<ENUMELEMENT_INFO>();
      deleteEnumTypes = new ArrayList<ENUMTYPE_INFO>();
      deleteUDADefinitions = new ArrayList<UDADEFINITION_INFO>();
      OPEN_WS_INFO destinationWorkspace = null;
      log("\nTarget workspace: " + wsInfo.WSName + "\n");

      try {
         // A null result counts as a failed open: it is counted, logged and the target skipped;
         // finally still runs but has nothing to close.
         destinationWorkspace = theApp.theWorkspaceModel.openWorkspace(wsInfo);
         if (destinationWorkspace == null) {
            ++errorCount;
            log("  Workspace '" + wsInfo.WSName + "' can not be opened.\n");
            return;
         }

         // compare the languages of source and target workspace
         WORKSPACE_INFO srcWSInfo = sourceWorkspace.obj.get_WorkspaceInfo(0);
         // Both infos are read with flags 0 only to compare their language settings.
         WORKSPACE_INFO trgWSInfo = destinationWorkspace.obj.get_WorkspaceInfo(0);

         // On differing languages the user decides; only an explicit No skips this target, while
         // closing the confirm box without an answer continues the adjustment.
         if (srcWSInfo.ws_language != trgWSInfo.ws_language) {
            log("  Language attributes of source and target workspace are " + "different.\n");
            String source = AdminClient.rb.getString("ADJUST_WS_DLG_INFO_TITLE");
            Object[] args = { workspaceInfo.WSName, wsInfo.WSName };
            String title = new PrintfFormat(source).sprintf(args);
            int result = JOptionPane.showConfirmDialog(this, AdminClient.rb.getString("ADJUST_WS_DLG_INFO_TEXT"),
                  title, JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.NO_OPTION) {
               log("  Adjustment canceled by user.\n");
               return;
            }
         }

         // Each checked directory option ORs its bits into one mask; a mask of 0 means neither was
         // checked and the transfer below is skipped.
         long flags = 0;
         if (hyperlinkDirCheckBox.isSelected()) {
            log("\nHyperlink directory adjusted.\n");
            flags |= 0x40000000L;
         }
         if (importDirCheckBox.isSelected()) {
            log("\nImport/export directories adjusted\n");
            flags |= 0x4000000000L;
            flags |= 0x8000000000L;
         }
         if (flags != 0) {
            // The source info is re-read with the same mask that the set call receives, so both
            // calls use the same selection of bits.
            srcWSInfo = sourceWorkspace.obj.get_WorkspaceInfo(flags);
            destinationWorkspace.obj.set_WorkspaceInfo(srcWSInfo, flags);
         }
         // Enumeration types run before UDAs; enum types that adjustUDAEnum later handles are then
         // found in the destination if this step already created them.
         if (enumTypesCheckBox.isSelected()) {
            log("\nEnumeration Types:\n");
            adjustEnumerationTypes(destinationWorkspace.obj);
         }
         if (udaCheckBox.isSelected()) {
            log("\nUser Defined Attributes:\n");
            adjustUDA(destinationWorkspace.obj);
         }
         // Deletion waits until every adjustment for this target is done; queued UDA definitions
         // go first, then enum elements, then enum types.
         if (deleteExistingCheckBox.isSelected()) {
            log("\nDeletion:\n");
            if (udaCheckBox.isSelected()) {
               deleteUDADefinitions();
            }
            if (enumTypesCheckBox.isSelected()) {
               deleteEnumElements();
               deleteEnumTypes();
            }
         }
      }
      catch (de.cynotia.bitinterface.IParamError e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.IConstraintViolation e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.IAccessDenied e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.INotFound e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.INoPrivilege e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.IFatalError e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.IInvalidObjectReference e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.ITransactionRolledback e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.IUnknownError e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (de.cynotia.bitinterface.IBadInvocationOrder e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"),
               AdminClient.rb.getString("ERR_NO_PERMISSION"));
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.toString());
         error(e.toString());
      }
      finally {
         // Runs on every path after a successful open, including the user's No and any caught
         // error.
         if (destinationWorkspace != null) {
            theApp.theWorkspaceModel.closeWorkspace(destinationWorkspace);
         }
      }
   }


   /**
    * Adjust user defined attributes of the destination workspace to the source workspace.
    * 
    * @param dstWs
    *           Destination workspace.
    */
   private void adjustUDA(IWorkspace dstWs) {

      // Walks the source UDA templates and adjusts the same-named destination template, skipping
      // the one named CPSTextTemplate. Errors are shown in a dialog but not counted, and an
      // exception ends the loop so later templates stay unadjusted. Unchecked exceptions such as
      // NO_PERMISSION are not caught here and reach copyWorkspaceAttributes.
      try {
         UDATEMPLATE_INFO[] srcTemplates = sourceWorkspace.obj.get_UDATemplateCatalog().EnumUDATemplates(5L);
         for (int ti = 0; ti < srcTemplates.length; ++ti) {
            String templateName = srcTemplates[ti].appservbase.base.name;
            if (templateName.compareTo("CPSTextTemplate") != 0) {
               adjustUDADefinitions(dstWs, srcTemplates[ti]);
            }
         }

      }
      catch (IConstraintViolation e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IAccessDenied e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (INotFound e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (INoPrivilege e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IFatalError e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IInvalidObjectReference e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (ITransactionRolledback e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IUnknownError e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IBadInvocationOrder e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
      catch (IParamError e) {
         AdminClient.showErrorDialog(this, AdminClient.rb.getString("ERR_DLG_TITLE"), e.Text);
      }
   }


   /**
    * Adjust user defined attributes.
    * 
    * @param dstWs
    *           Destination Workspace
    * @throws IBadInvocationOrder
    * @throws IUnknownError
    * @throws ITransactionRolledback
    * @throws IInvalidObjectReference
    * @throws IFatalError
    * @throws INoPrivilege
    * @throws INotFound
    * @throws IAccessDenied
    * @throws IConstraintViolation
    * @throws IParamError
    */
   private void adjustUDADefinitions(IWorkspace dstWs, UDATEMPLATE_INFO srcTemplate)
         throws IConstraintViolation, IAccessDenied, INotFound, INoPrivilege, IFatalError, IInvalidObjectReference,
         ITransactionRolledback, IUnknownError, IBadInvocationOrder, IParamError {

      // Pairs one source template with the same-named destination template, then reconciles their
      // UDA definitions by name: a missing one is created, an existing one of the same type is
      // adjusted, a type clash is reported. Enum-typed definitions are adjusted only when their
      // enum types agree: user types (system id 0) by name, system types by system id. With
      // 'delete existing', destination definitions without a compatible source counterpart are
      // queued.
      UDATEMPLATE_INFO[] destTemplates = dstWs.get_UDATemplateCatalog().EnumUDATemplates(5L);
      IUDATemplate uSrc = IUDATemplateHelper.narrow(srcTemplate.appservbase.base.obj);
      IUDATemplate uDest = null;

      // get destination template
      for (int i = 0; i < destTemplates.length; i++) {

         // Names are compared exactly; the first match is used.
         if (destTemplates[i].appservbase.base.name.compareTo(srcTemplate.appservbase.base.name) == 0) {
            uDest = IUDATemplateHelper.narrow(destTemplates[i].appservbase.base.obj);
            break;
         }
      }

      // source template not found in dest. ws
      if (uDest == null) {
         // A template absent from the destination is reported only on standard output and not
         // counted as an error.
         System.out.println("Template not found: " + srcTemplate.appservbase.base.name);
         return;
      }

      // UDADefinitions of src. template
      UDADEFINITION_INFO[] tudSrc = uSrc.EnumUDADefinitions(-1L);
      // UDADefinitions of destination template
      UDADEFINITION_INFO[] udDest = uDest.EnumUDADefinitions(-1L);

      // udDest is not refreshed, so definitions created in this loop are not part of it.
      for (int i = 0; i < tudSrc.length; i++) {

         // check if uda exists in destination ws
         UDADEFINITION_INFO existingUDA = null;

         // No break here: if names repeat, the last match wins.
         for (int j = 0; j < udDest.length; j++) {
            if (udDest[j].appservbase.base.name.equals(tudSrc[i].appservbase.base.name)) {
               existingUDA = udDest[j];
            }
         }
         if (existingUDA != null) { //----- exists ----
            if (existingUDA.type.equals(tudSrc[i].type)) {
               // udas are same type, check if enum
               if (existingUDA.type.equals("CPUDAEnum")) {
                  // srcEnumName comes from the existing destination definition and is looked up in
                  // dstWs, destEnumName comes from the source definition and is looked up in the
                  // source workspace; each is the default value's part before the first backslash.
                  String srcEnumName = generateTypeOutOfString(existingUDA.defaultvalue);
                  String destEnumName = generateTypeOutOfString(tudSrc[i].defaultvalue);
                  // getSystemId returns -1 for a missing type, so two missing types compare equal
                  // and take the system-id branch below, while a missing type never equals an
                  // existing one.
                  int srcSystemId = getSystemId(dstWs, srcEnumName);
                  int destSystemId = getSystemId(sourceWorkspace.obj, destEnumName);
                  // type & systemid equal?
                  if (srcSystemId == destSystemId) {
                     // user created enum, must have the same name
                     if (srcSystemId == 0) {
                        if (srcEnumName.equals(destEnumName)) {
                           adjustExistingUDA(tudSrc[i], existingUDA, dstWs);
                        }
                        // different enumerations, refuse to change properties
                        // of existing
                        else {
                           error("Can not adjust UDA " + existingUDA.appservbase.base.name
                                 + " (different enum types).");
                        }
                     }
                     // system enum, identified by its system id - adjust
                     else {
                        adjustExistingUDA(tudSrc[i], existingUDA, dstWs);
                     }
                  }
                  // different system Ids - can't make an adjustment
                  else {
                     error("Can not adjust UDA " + existingUDA.appservbase.base.name + " (different system ids).");
                  }
               }
               // udas are same type, not enum, just adjust
               else {
                  adjustExistingUDA(tudSrc[i], existingUDA, dstWs);
               }
            }
            // cant make an adjustment - different types
            else {
               error("Can not adjust UDA " + existingUDA.appservbase.base.name + " (different types).");
            }

         }
         else {
            // ----- Does not exist -----
            // create UDA
            createUDADefinition(dstWs, uDest, tudSrc[i]);
         }
      }

      // perform delete operation ?
      if (!deleteExistingCheckBox.isSelected()) {
         // The deletion queue below is built only when deletions were requested.
         return;
      }

      // Checks each destination definition against the unmodified source list; the first
      // same-named source definition decides.
      for (UDADEFINITION_INFO aUdDest : udDest) {
         UDADEFINITION_INFO srcUDA = null;
         for (UDADEFINITION_INFO aTudSrc : tudSrc) {
            if (aUdDest.appservbase.base.name.equals(aTudSrc.appservbase.base.name)) {
               srcUDA = aTudSrc;
               break;
            }
         }
         // was found
         if (srcUDA != null) {
            // same type?
            if (aUdDest.type.equals(srcUDA.type)) {
               // not an enum type, or enum types with equal system ids -> keep
               if (!aUdDest.type.equals("CPUDAEnum")
                     || getSystemId(dstWs, generateTypeOutOfString(aUdDest.defaultvalue)) == getSystemId(
                           sourceWorkspace.obj, generateTypeOutOfString(srcUDA.defaultvalue))) {
                  // Kept when the types match and are not enum, or when both enum types share a
                  // system id; every other case falls through and queues the destination
                  // definition, including same-named ones whose type differs.
                  continue;
               }
            }
         }
         // no matching uda in source was found -> delete uda
         deleteUDADefinitions.add(aUdDest);
      }
   }


   /**
    * Adjusts one existing user defined definition in the destination workspace
    */
   private void adjustExistingUDA(UDADEFINITION_INFO tudSrc, UDADEFINITION_INFO existingUDA, IWorkspace dstWs) {

      // Adjusts the linked enum type before the definition itself, then copies the source
      // definition info onto the destination object with a fixed mask. Each exception is counted
      // via error and not rethrown.
      Object udaObj = null;
      try {
         log("  Adjusting UDA definition: " + tudSrc.appservbase.base.name + "\n");
         // adjust enumtype if udatype == cpudaenum
         adjustUDAEnum(dstWs, tudSrc);
         IUDADefinition destination = IUDADefinitionHelper.narrow(existingUDA.appservbase.base.obj);

         // A null narrow result skips the update without counting an error.
         if (destination == null) {
            return;
         }
         // do the adjustment
         destination.set_UDADefinitionInfo(tudSrc, 12583424L);
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }
   }


   /**
    * Creates one UDA definition in a workspace
    *
    * @param dstWs
    *           Destination workspace
    * @param tudSrc
    *           User defined attribute
    */
   private void createUDADefinition(IWorkspace dstWs, IUDATemplate uDest, UDADEFINITION_INFO tudSrc) {

      // Ensures the enum type exists and matches, creates the definition from the source info in
      // the destination template, then sets base info from the source with mask 512. Exceptions
      // are counted and not rethrown; finally resets isUDAAdjustment, also when an exception
      // inside adjustUDAEnum skipped its own reset.
      try {
         log("  Creating UDA definition: " + tudSrc.appservbase.base.name + "\n");
         adjustUDAEnum(dstWs, tudSrc);
         UDADEFINITION_INFO created = uDest.CreateUDADefinition(tudSrc, -1);

         IUDADefinition udef = IUDADefinitionHelper.narrow(created.appservbase.base.obj);
         // do the adjustment
         udef.set_BaseInfo(tudSrc.appservbase.base, 512L);
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }
      finally {
         isUDAAdjustment = false;
      }
   }


   /**
    * when udatype is cpudaenum, adjust its enumtype
    */
   private void adjustUDAEnum(IWorkspace dstWs, UDADEFINITION_INFO tudSrc) {

      // Only enum-typed definitions trigger work: the enum type named in the default value is
      // looked up in the source and handed to adjustEnumerationType. The flag stays set for that
      // call so adjustEnumElements queues no element deletions for a type adjusted on behalf of a
      // UDA.
      if (tudSrc.type.equals("CPUDAEnum")) {
         isUDAAdjustment = true;
         String sourceType = generateTypeOutOfString(tudSrc.defaultvalue);
         // getEnumType returns null when the name is not found or listing fails.
         ENUMTYPE_INFO sourceEnum = getEnumType(sourceWorkspace.obj, sourceType);

         adjustEnumerationType(dstWs, sourceEnum);
         isUDAAdjustment = false;
      }
   }


   /**
    * Deletes user defined attributes from workspace
    */
   private void deleteUDADefinitions() {
      // All queued definitions are deleted inside one try block, so the first failure stops the
      // remaining deletions for this target and is counted once.
      try {

         for (UDADEFINITION_INFO aDeleteUDADefinitions : deleteUDADefinitions) {
            log("  Deleting user defined attribute: " + aDeleteUDADefinitions.appservbase.base.name + "\n");
            IUDADefinition udef = IUDADefinitionHelper.narrow(aDeleteUDADefinitions.appservbase.base.obj);
            // A null narrow result is skipped without an error.
            if (udef != null) {
               udef.Delete();
            }
         }
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }
   }


   /**
    * Adjust enum-types of the destination workspace to the source workspace
    * 
    * @param dstWs
    *           Destination workspace
    */
   private void adjustEnumerationTypes(IWorkspace dstWs) {
      // Makes the destination's enum types match the source: each source type is adjusted or
      // created via adjustEnumerationType, then, with 'delete existing', user types the source
      // lacks are queued. destinationEnumTypes is the list from before the adjustments, so types
      // created in the first step are not queued.
      ENUMTYPE_INFO[] sourceEnumTypes = null;
      ENUMTYPE_INFO[] destinationEnumTypes = null;

      try {

         // get enum types of src. and dest. ws.
         sourceEnumTypes = sourceWorkspace.obj.EnumEnumTypes(-1L);
         destinationEnumTypes = dstWs.EnumEnumTypes(-1L);
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }

      // First step: Adjust or create the enum types in dest. ws
      for (ENUMTYPE_INFO sourceEnumType : sourceEnumTypes) {
         // Order follows the source listing; each call re-reads the destination types itself.
         adjustEnumerationType(dstWs, sourceEnumType);
      }

      // delete nonexisting enumtypes ?
      if (!deleteExistingCheckBox.isSelected()) {
         return;
      }

      // enumtypes, not defined in source ws, should be deleted in
      // destination ws
      for (ENUMTYPE_INFO destinationEnumType : destinationEnumTypes) {

         // user created types only
         if (destinationEnumType.system_id == 0) {
            // For example a destination user type named Colors is queued when the source has no
            // Colors, or when the source's Colors has a non-zero system id; system types in the
            // destination are never queued.
            ENUMTYPE_INFO srcType = containsEnumTypeName(sourceEnumTypes, destinationEnumType);

            // did not find type with same name in source?
            if (srcType == null) {
               deleteEnumTypes.add(destinationEnumType);
            }
            else {
               // source type with the same name is a systemtype
               if (srcType.system_id != 0) {
                  deleteEnumTypes.add(destinationEnumType);
               }
            }
         }
      }

   }


   /**
    * Adjust enum-type of both workspaces. Adjust existing enum or create new.
    *
    * @param dstWs
    *           Destination workspace
    * @param sourceEnumType
    *           Enum-type
    */
   private void adjustEnumerationType(IWorkspace dstWs, ENUMTYPE_INFO sourceEnumType) {

      // Reads the destination types fresh on each call, because earlier calls in the same run may
      // have created types. Source system types (system id not 0) are matched by system id
      // regardless of name; user types are matched by name, and a same-named destination system
      // type is reported instead of overwritten. A type missing from the destination is copied
      // from the source object.
      ENUMTYPE_INFO[] destinationEnumTypes = null;

      try {

         // get destination enumtypes
         destinationEnumTypes = dstWs.EnumEnumTypes(-1L);
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }

      if (sourceEnumType.system_id != 0) {
         ENUMTYPE_INFO destType = containsEnumTypeNumber(destinationEnumTypes, sourceEnumType);

         if (destType != null) {
            // found in dest. ws
            adjustExistingEnumType(sourceEnumType, destType);
         }
         else {
            // did NOT find in dest. ws. Create enum-type in dest. ws
            IEnumType iet = IEnumTypeHelper.narrow(sourceEnumType.appservbase.base.obj);
            createEnumType(iet, dstWs);
         }
      }
      else {
         ENUMTYPE_INFO destType = containsEnumTypeName(destinationEnumTypes, sourceEnumType);
         if (destType != null) {// found in dest. ws

            // In this branch the source system id is already 0, so only the destination's system
            // id decides.
            if (sourceEnumType.system_id == 0 && destType.system_id == 0) {
               adjustExistingEnumType(sourceEnumType, destType);
            }
            else {
               // Counted as an error; the source user type is not copied over a system type.
               error("Not allowed to overwrite systemtype " + destType.appservbase.base.name + ".");
            }
         }
         else {// did not find in dest. ws
            IEnumType iet = IEnumTypeHelper.narrow(sourceEnumType.appservbase.base.obj);
            createEnumType(iet, dstWs);
         }
      }
   }


   /**
    * Adjust existing enum-type in dest. ws.
    *
    * @param sourceEnumType
    *           Source enum-type
    * @param destinationEnumType
    *           Destination enum-type
    */
   private void adjustExistingEnumType(ENUMTYPE_INFO sourceEnumType, ENUMTYPE_INFO destinationEnumType) {

      // Updates the type info with mask 512 and then reconciles the elements; a null narrow result
      // skips both without counting.
      try {
         IEnumType iet = IEnumTypeHelper.narrow(destinationEnumType.appservbase.base.obj);
         if (iet == null) {
            return;
         }
         log("  Adjusting enumeration type: " + destinationEnumType.appservbase.base.name + "\n");
         iet.set_EnumTypeInfo(sourceEnumType, 512L);
         // Element reconciliation follows the info update and gets the source type info plus the
         // destination interface.
         adjustEnumElements(sourceEnumType, iet);
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }
   }


   /**
    * Create enum-type in dest. ws
    *
    * @param iet
    *           IEnumType
    * @param dstWs
    *           Destination workspace
    */
   private void createEnumType(IEnumType iet, IWorkspace dstWs) {

      // Copies one source enum type object into the destination via CopyEnumTypes, wrapped in a
      // one-element array; get_Name is a remote call, and its failures are counted like those of
      // the copy.
      try {
         IEnumType[] copyTypes = new IEnumType[1];
         copyTypes[0] = iet;

         log("  Creating enumeration type: " + iet.get_Name() + "\n");
         dstWs.CopyEnumTypes(copyTypes, null, 0);
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }
   }


   /**
    * Delete list: deleteEnumTypes
    */
   private void deleteEnumTypes() {

      // Each type is deleted in its own try, so one failure does not stop the rest.
      for (ENUMTYPE_INFO aDeleteEnumTypes : deleteEnumTypes) {
         log("  Deleting enumeration type: " + aDeleteEnumTypes.appservbase.base.name + "\n");
         try {
            IEnumType iet = IEnumTypeHelper.narrow(aDeleteEnumTypes.appservbase.base.obj);

            if (iet != null) {
               iet.Delete();
            }
         }
         catch (IConstraintViolation e) {
            // A constraint violation is only logged with the type name and not counted in
            // errorCount; the other exceptions are counted.
            log(e.Text + " (" + aDeleteEnumTypes.appservbase.base.name + ")\n");
         }
         catch (IAccessDenied e) {
            error(e.Text);
         }
         catch (INotFound e) {
            error(e.Text);
         }
         catch (INoPrivilege e) {
            error(e.Text);
         }
         catch (IFatalError e) {
            error(e.Text);
         }
         catch (IInvalidObjectReference e) {
            error(e.Text);
         }
         catch (ITransactionRolledback e) {
            error(e.Text);
         }
         catch (IUnknownError e) {
            error(e.Text);
         }
         catch (IBadInvocationOrder e) {
            error(e.Text);
         }
         catch (NO_PERMISSION e) {
            error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
         }
         catch (Exception e) {
            error(e.toString());
         }
      }
   }


   /**
    * Adjust enum-elements of the dest. enum-type to the source enum-type
    *
    * @param srcEnumType
    *           Source enum-type
    * @param destEnumType
    *           Destination enum-type
    */
   private void adjustEnumElements(ENUMTYPE_INFO srcEnumType, IEnumType destEnumType) {

      // Reconciles the elements of one destination enum type with its source: both lists are read,
      // the language type is handled by position only, otherwise each source element is adjusted
      // or created, the source order is restored, and with 'delete existing' surplus destination
      // elements are queued unless a UDA adjustment is running. hsSrc holds the source names used
      // by that last step.
      IEnumType srcEnumTypeIf = IEnumTypeHelper.narrow(srcEnumType.appservbase.base.obj);
      ENUMELEMENT_INFO[] srcEnumElements = null;
      ENUMELEMENT_INFO[] destEnumElements = null;

      // check existing enumelements, not defined in src
      HashSet<String> hsSrc = new HashSet<String>();
      HashSet<String> hsDest = new HashSet<String>();

      try {
         // get enumelements
         srcEnumElements = srcEnumTypeIf.EnumEnumElements(-1L);
         destEnumElements = destEnumType.EnumEnumElements(-1L);

         for (int i = 0; i < srcEnumElements.length; i++) {
            hsSrc.add(srcEnumElements[i].appservbase.base.name);
         }
         for (int i = 0; i < destEnumElements.length; i++) {
            hsDest.add(destEnumElements[i].appservbase.base.name);
         }

      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }

      // for system-enum "Sprache" (workspace-enum, number = 43), existing
      // enumelements only (existing language table) can be set
      if (srcEnumType.system_id == 43) {
         // Elements are paired by index, not by name: source element i updates destination element
         // i with mask 516, so both lists must be in the same order; a shorter destination list
         // raises an index exception that the Exception handler counts.
         for (int i = 0; i < srcEnumElements.length; i++) {
            try {
               log("    Adjusting enumeration element: " + srcEnumElements[i].appservbase.base.name + "\n");
               IEnumElement tmpdest = IEnumElementHelper.narrow(destEnumElements[i].appservbase.base.obj);
               tmpdest.set_EnumElementInfo(srcEnumElements[i], 516L);
            }
            catch (IParamError e) {
               error(e.Text);
            }
            catch (IConstraintViolation e) {
               // language is already set default
               if (e.ID != 1009) {
                  error(e.Text);
               }
            }
            catch (IAccessDenied e) {
               error(e.Text);
            }
            catch (INotFound e) {
               error(e.Text);
            }
            catch (INoPrivilege e) {
               error(e.Text);
            }
            catch (IFatalError e) {
               error(e.Text);
            }
            catch (IInvalidObjectReference e) {
               error(e.Text);
            }
            catch (ITransactionRolledback e) {
               error(e.Text);
            }
            catch (IUnknownError e) {
               error(e.Text);
            }
            catch (IBadInvocationOrder e) {
               error(e.Text);
            }
            catch (NO_PERMISSION e) {
               error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
            }
            catch (Exception e) {
               error(e.toString());
            }
         }
         // do not go any further
         return;
      }

      // -----------------Begin adjustment-----------------------------
      // first step: adjust or create each source element

      for (ENUMELEMENT_INFO srcEnumElement : srcEnumElements) {
         // Each call re-reads the destination elements, so elements created by previous calls are
         // found.
         adjustEnumElement(srcEnumElement, destEnumType);
      }

      // second step: move elements into the order of the source
      ENUMELEMENT_INFO prepElement = null;
      // A one-element array reused for every move, since MoveEnumElements takes an array.
      IEnumElement[] moveEnumElements = new IEnumElement[1];

      try {
         // Re-read after all creations so positions include the new elements.
         destEnumElements = destEnumType.EnumEnumElements(5L);

         for (int i = 0; i < srcEnumElements.length; i++) {

            // Walks source positions; when the destination name at the same index differs, the
            // same-named destination element is moved with the element accepted at index i-1 as
            // reference, null at index 0. Example: source A,B,C and destination B,A,C: at i=0 A is
            // found at j=1 and moved with a null reference, the list is re-read, and prepElement
            // becomes whatever now sits at index 0.
            if (!srcEnumElements[i].appservbase.base.name.equals(destEnumElements[i].appservbase.base.name)) {

               // find element, named like src-element
               for (int j = 0; j < destEnumElements.length; j++) {
                  if (destEnumElements[j].appservbase.base.name.compareTo(srcEnumElements[i].appservbase.base.name) == 0) {
                     moveEnumElements[0] = IEnumElementHelper.narrow(destEnumElements[j].appservbase.base.obj);
                     break;
                  }
               }
               IEnumElement prepElementIEE = null;
               if (prepElement != null) {
                  prepElementIEE = IEnumElementHelper.narrow(prepElement.appservbase.base.obj);
               }
               destEnumType.MoveEnumElements(moveEnumElements, prepElementIEE);
               // Re-read after each move because the indices shift.
               destEnumElements = destEnumType.EnumEnumElements(5L);
            }
            // prepElement comes from the refreshed list at index i, the position just aligned.
            prepElement = destEnumElements[i];
         }
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         error(e.Text);
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }

      // -----------------Begin deletions-----------------------------
      // delete nonexisting enumelements?
      if (!deleteExistingCheckBox.isSelected()) {
         return;
      }

      // do not delete if it is a UDA Enumtype, if the types are different, the
      // uda will be deleted
      if (isUDAAdjustment) {
         // Element deletions are queued only by a plain enum-type adjustment, not by one run for a
         // UDA.
         return;
      }

      // check if dest. element exists in source-type. If not, it has
      // been deleted and have to be deleted in destination ws too
      for (int i = 0; i < destEnumElements.length; i++) {
         // destEnumElements is the list re-read during ordering, so created elements are included;
         // they carry source names and are never queued.
         if (!hsSrc.contains(destEnumElements[i].appservbase.base.name)) {
            deleteEnumElements.add(destEnumElements[i]);
         }
      }
   }


   /**
    * Adjust one enum-element.
    *
    * @param se
    *           Source enum-element
    * @param dstEnumType
    *           Destination enum-type
    */
   private void adjustEnumElement(ENUMELEMENT_INFO se, IEnumType dstEnumType) {

      // Decides per source element by exact name: an existing destination element is updated via
      // adjustExistingEnumElement, a missing one is copied from the source element. If listing
      // fails, the error is counted and nothing is changed.
      ENUMELEMENT_INFO existingEnumElement = null;

      // get destination enum elements
      ENUMELEMENT_INFO[] enumElements = null;

      try {
         enumElements = dstEnumType.EnumEnumElements(-1L);
      }
      catch (IParamError e) {
         error(e.Text);

         return;
      }
      catch (IConstraintViolation e) {
         error(e.Text);

         return;
      }
      catch (IAccessDenied e) {
         error(e.Text);

         return;
      }
      catch (INotFound e) {
         error(e.Text);

         return;
      }
      catch (INoPrivilege e) {
         error(e.Text);

         return;
      }
      catch (IFatalError e) {
         error(e.Text);

         return;
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);

         return;
      }
      catch (ITransactionRolledback e) {
         error(e.Text);

         return;
      }
      catch (IUnknownError e) {
         error(e.Text);

         return;
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);

         return;
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));

         return;
      }
      catch (Exception e) {
         error(e.toString());

         return;
      }

      // is the destination name already used?
      for (int j = 0; j < enumElements.length; j++) {
         // No break: a later duplicate name replaces an earlier one, though only existence matters
         // here since adjustExistingEnumElement searches again.
         if (enumElements[j].appservbase.base.name.equals(se.appservbase.base.name)) {
            existingEnumElement = enumElements[j];
         }
      }

      if (existingEnumElement != null) {
         adjustExistingEnumElement(se, dstEnumType);
      }
      else {
         // create
         log("    Creating enumeration element: " + se.appservbase.base.name + "\n");
         IEnumElement[] ir = new IEnumElement[1];
         ir[0] = IEnumElementHelper.narrow(se.appservbase.base.obj);

         try {
            dstEnumType.CopyEnumElements(ir, dstEnumType, 0);

            // is it the new default language - then have to set
            // default again
            if (se.isdefault != 0) {
               // A default source element gets a second update through adjustExistingEnumElement,
               // which applies the default mask rather than 512.
               adjustExistingEnumElement(se, dstEnumType);
            }
         }
         catch (IParamError e) {
            error(e.Text);
         }
         catch (IConstraintViolation e) {
            error(e.Text);
         }
         catch (IAccessDenied e) {
            error(e.Text);
         }
         catch (INotFound e) {
            error(e.Text);
         }
         catch (INoPrivilege e) {
            error(e.Text);
         }
         catch (IFatalError e) {
            error(e.Text);
         }
         catch (IInvalidObjectReference e) {
            error(e.Text);
         }
         catch (ITransactionRolledback e) {
            error(e.Text);
         }
         catch (IUnknownError e) {
            error(e.Text);
         }
         catch (IBadInvocationOrder e) {
            error(e.Text);
         }
         catch (NO_PERMISSION e) {
            error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
         }
         catch (Exception e) {
            error(e.toString());
         }
      }
   }


   /**
    * Adjust existing enum-element in dest. ws
    *
    * @param se
    *           Source enum-element
    * @param dstEnumType
    *           Destination enum-type
    */
   private void adjustExistingEnumElement(ENUMELEMENT_INFO se, IEnumType dstEnumType) {

      // Finds the destination element by the source element's name and copies the source info onto
      // it; the default element uses mask 4194816, all others mask 512. Constraint violations with
      // ID 651 are ignored, all other failures counted.
      String destEnumName = se.appservbase.base.name;
      Object udaObj = null;
      IEnumElement enumElement = null;

      try {
         long flags = 5L;

         ENUMELEMENT_INFO[] destEnumElements = dstEnumType.EnumEnumElements(flags);
         // find enumelement and adjust it
         for (int i = 0; i < destEnumElements.length; i++) {
            if (destEnumName.equals(destEnumElements[i].appservbase.base.name)) {
               enumElement = IEnumElementHelper.narrow(destEnumElements[i].appservbase.base.obj);

               break;
            }
         }
         // Counted as an error, with its own indentation and line break inside the text.
         if (enumElement == null) {
            error("    " + destEnumName + " not found\n");
            return;
         }

         log("    Adjusting enumeration element: " + destEnumName + "\n");

         // is it default ?
         if (se.isdefault != 0) {
            // Default elements return right after this update, so the 512 update below is not
            // applied on top.
            flags = 4194816L;
            enumElement.set_EnumElementInfo(se, flags);

            return;
         }

         flags = 512L;

         enumElement.set_EnumElementInfo(se, flags);
      }
      catch (IParamError e) {
         error(e.Text);
      }
      catch (IConstraintViolation e) {
         if (e.ID != 651) {
            error(e.Text);
         }
      }
      catch (IAccessDenied e) {
         error(e.Text);
      }
      catch (INotFound e) {
         error(e.Text);
      }
      catch (INoPrivilege e) {
         error(e.Text);
      }
      catch (IFatalError e) {
         error(e.Text);
      }
      catch (IInvalidObjectReference e) {
         error(e.Text);
      }
      catch (ITransactionRolledback e) {
         error(e.Text);
      }
      catch (IUnknownError e) {
         error(e.Text);
      }
      catch (IBadInvocationOrder e) {
         error(e.Text);
      }
      catch (NO_PERMISSION e) {
         error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
      }
      catch (Exception e) {
         error(e.toString());
      }
   }


   /**
    * Delete list: deleteEnumElements
    */
   private void deleteEnumElements() {

      // Each queued element is deleted in its own try, so a failed deletion is counted and the
      // next one still runs; copyWorkspaceAttributes calls this before deleteEnumTypes.
      for (ENUMELEMENT_INFO aDeleteEnumElements : deleteEnumElements) {
         try {
            IEnumElement ir = IEnumElementHelper.narrow(aDeleteEnumElements.appservbase.base.obj);

            if (ir != null) {
               ir.Delete();
            }
         }
         catch (IConstraintViolation e) {
            error(e.Text);
         }
         catch (IAccessDenied e) {
            error(e.Text);
         }
         catch (INotFound e) {
            error(e.Text);
         }
         catch (INoPrivilege e) {
            error(e.Text);
         }
         catch (IFatalError e) {
            error(e.Text);
         }
         catch (IInvalidObjectReference e) {
            error(e.Text);
         }
         catch (ITransactionRolledback e) {
            error(e.Text);
         }
         catch (IUnknownError e) {
            error(e.Text);
         }
         catch (IBadInvocationOrder e) {
            error(e.Text);
         }
         catch (NO_PERMISSION e) {
            error(AdminClient.rb.getString("ERR_NO_PERMISSION"));
         }
         catch (Exception e) {
            error(e.toString());
         }
      }
   }


   /**
    * Gets a list of enum-types and check if an enum-type with fixed name exists.
    *
    * @param enumTypes
    *           List of ENUMTYPE_INFO
    * @param type
    *           Enum-type
    * @return ENUMTYPE_INFO
    */
   private ENUMTYPE_INFO containsEnumTypeName(ENUMTYPE_INFO[] enumTypes, ENUMTYPE_INFO type) {

      // Linear search by exact name; returns the first match, or null when none matches or the
      // array is empty.
      for (ENUMTYPE_INFO enumType : enumTypes) {
         if (enumType.appservbase.base.name.equals(type.appservbase.base.name)) {
            return enumType;
         }
      }
      return null;
   }


   /**
    * Gets a list of enum-types and check if an enum-type with fixed number exists.
    *
    * @param enumTypes
    *           List of ENUMTYPE_INFO
    * @param type
    *           Enum-type
    * @return Enum-type
    */
   private ENUMTYPE_INFO containsEnumTypeNumber(ENUMTYPE_INFO[] enumTypes, ENUMTYPE_INFO type) {

      // Called only with a non-zero source system id; returns the first destination type with that
      // id, or null.
      for (ENUMTYPE_INFO enumType : enumTypes) {
         if (enumType.system_id == type.system_id) {
            return enumType;
         }
      }
      return null;
   }


   /**
    * Gets the enum-type with fixed name from workspace.
    *
    * @param ws
    *           Workspace
    * @param typeName
    *           Name of enum-type
    * @return Enum-type
    */
   private ENUMTYPE_INFO getEnumType(IWorkspace ws, String typeName) {

      // Any exception while listing is swallowed and reported as null, the same as a name not
      // found, so callers cannot tell the two apart.
      try {
         ENUMTYPE_INFO[] enumTypes = ws.EnumEnumTypes(-1L);

         for (ENUMTYPE_INFO enumType : enumTypes) {
            if (enumType.appservbase.base.name.equals(typeName)) {
               return enumType;
            }
         }
      }
      catch (Exception e) {
         return null;
      }
      return null;
   }


   /**
    * Generate enum-type-name out of UDAs defaultvalue: the part before the first backslash.
    *
    * @param typeName
    *           Defaultvalue of UDA
    * @return Enum-type-name
    */
   private String generateTypeOutOfString(String typeName) {
      // Requires a backslash: for the value abc\xyz pos is 3 and the result is abc; without one
      // indexOf returns -1 and substring throws StringIndexOutOfBoundsException, which reaches the
      // caller.
      int pos = typeName.indexOf('\\');
      typeName = typeName.substring(0, pos);

      return typeName;
   }


   /**
    * Search for a type with fixed name. Return its systemid.
    *
    * @param ws
    *           Workspace
    * @param type
    *           Enum-type name
    * @return Systemid of enum-type
    */
   private int getSystemId(IWorkspace ws, String type) {
      // Returns the system id of the first type with the exact name, 0 for types this code treats
      // as user created, and -1 both for a missing name and for any listing failure.
      try {
         ENUMTYPE_INFO[] enumTypes = ws.EnumEnumTypes(-1L);

         for (ENUMTYPE_INFO enumType : enumTypes) {
            if (enumType.appservbase.base.name.equals(type)) {
               return enumType.system_id;
            }
         }
      }
      catch (Exception e) {
         return -1;
      }

      return -1;
   }


   /**
    * Esc takes the same path as Cancel, closing the source workspace and disposing the dialog.
    */
   protected void performESCAction() {
      this.onCancel();
   }
}
