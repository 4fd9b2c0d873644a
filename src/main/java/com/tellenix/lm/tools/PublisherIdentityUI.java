/*
 * Presents a Swing window for editing a publisher identity record: identity and publisher names,
 * five hex publisher keys, a signature type, strength and SHA family, and an optional table of
 * extra signature strengths. show copies the record into the fields through load, then blocks its
 * calling thread until close sets closed and notifies. Saving first turns the table rows into DSA
 * entries on the record, then writes the form back into the record when the multiple-strength box
 * is unchecked, then has PublisherIdentityUtil write three identity files into a new directory.
 * Table rows live in the static sigObjects list, and the table model must hold exactly one row per
 * list element, because delRows removes as many model rows as the list holds.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.DsaEntry;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.signer.EcDsaSigner;
import com.tellenix.lm.signer.LicenseKeySigner;
import com.tellenix.lm.signer.RsaSigner;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.swing.Button;
import com.tellenix.lm.swing.Choices;
import com.tellenix.lm.swing.Chooser;
import com.tellenix.lm.swing.FixedTextField;
import com.tellenix.lm.swing.GridBagHelper;
import com.tellenix.lm.swing.Panel;
import com.tellenix.lm.swing.SmallButton;
import com.tellenix.lm.swing.SolidPanel;
import com.tellenix.lm.swing.TextField;
import com.tellenix.lm.swing.TitledPanel;
import com.tellenix.lm.swing.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * FNP Publisher Identity record UI.
 */
public class PublisherIdentityUI implements PublisherIdentityInput {
    /**
     * File names under which saveToFile writes the three identity files inside the new output
     * directory.
     */
    private final String IDENTITY_CLIENT_FILE_NAME="IdentityClient.bin";
    private final String IDENTITY_CLIENT_SERVER_FILE_NAME="IdentityClientServer.bin";
    private final String IDENTITY_BACK_OFFICE_FILE_NAME="IdentityBackOffice.bin";
    /**
     * Record being edited; set by show, read by load and addRow, written by store and parseRows.
     */
    private PublisherIdentityRecord pi;
    /** Set by close; show waits until it is true. */
    private volatile boolean closed;
    private JFrame         frame;
	private TextField      backOfficeFile;
    private TextField      clientServerFile;
    private TextField      clientFile;
    private FixedTextField identityName, publisherName;
    /**
     * Always five fields; load fills them only when the record holds exactly five keys.
     */
    private FixedTextField[] publisherKeys = new FixedTextField[5];
    private Chooser signatureType, signatureStrength, shaFamily;
    /**
     * Lists of the add-row dialog, built anew by each addRow call and read by typeChanged and
     * typeChangedStrength when isChooser is true.
     */
    private Chooser signatureTypeChooser, signatureStrengthChooser, shaFamilyChooser;
    /**
     * Signer picked in the add-row dialog, set by typeChanged with isChooser true.
     */
    private Signer signerChooser = null;
    /**
     * Map keys become the choice values of both type lists as decimal strings, and selections are
     * parsed back with Integer.valueOf to look the signer up again.
     */
    private Map<Integer, Signer> signers = SignerFactory.getAllSigners();
    /**
     * Signer picked in the main type list; store rejects the form while this is null.
     */
    private Signer signer = null;
    private boolean MSS_ENABLED = false;
    /**
     * Starts unchecked; checking it shows the table controls, and parseRows then reuses a row's
     * stored keys when the row has all of them.
     */
    private JCheckBox doNotGenerateNewKeys = new JCheckBox("Enable Multiple Signature Strength",MSS_ENABLED);

    /** Creates a new instance of PublisherIdentityUI */
    public PublisherIdentityUI() {
    	// The look and feel is set before any component is built, so every component created below
    	// uses it.
    	UI.initLookAndFeel();
        frame = new JFrame();
        frame.setTitle(UI.getString("title"));
        // Closing the window goes through close so that a thread blocked in show is released.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { close(); }
        });
        SolidPanel panel = new SolidPanel(UI.BACKGROUND);
        frame.getContentPane().add(panel);
        GridBagHelper gbh = panel.getGridBagHelper();
        gbh.stretchHorizontal();
        gbh.add(createIdFilePanel());
        gbh.nextRow();
        gbh.add(createPublisherPanel());
        gbh.nextRow();
        // The signature panel must be built before the multi-signature panel, which takes its font
        // from signatureType.
        gbh.add(createSignaturePanel());
        gbh.nextRow();
        gbh.add(createMultiSignaturePanel());
        gbh.nextRow();
        // This glue row takes the vertical stretch, so extra height goes between the panels and
        // the button row.
        gbh.stretchVertical();
        gbh.add(Box.createHorizontalGlue());
        gbh.stretchHorizontal();
        gbh.nextRow();
        gbh.add(createButtonPanel());
        gbh.nextRow();
        frame.pack();
    }

    /** Sets the record, and displays the dialog. */
    @Override
    public void show(PublisherIdentityRecord pi) {
        this.pi = pi;
        // Reset so a second show on the same instance blocks again until the next close.
        closed = false;
        load();
        Dimension screenSize = frame.getToolkit().getScreenSize();
        // The fixed size replaces the packed size from the constructor.
        frame.setSize(750, 800);
        Dimension frameSize = frame.getSize();
        // Centers the frame on screen and then raises it by 80 pixels.
        frame.setLocation((screenSize.width - frameSize.width)/2,
            (screenSize.height - frameSize.height)/2 - 80);
        frame.setVisible(true);
        // The caller's thread waits on this object; close runs from Swing listeners, so if show
        // were called on the event dispatch thread close could never run. The loop rechecks the
        // flag after every wake-up.
        synchronized(this) {
            while(!closed) {
                try {
                    wait();
                } catch(Exception e) {
                    // keeps waiting until close runs
                }
            }
        }
    }

    private JComponent createIdFilePanel() {
        TitledPanel panel = new TitledPanel("idFile.panel");
        GridBagHelper gbh = panel.getGridBagHelper();
		backOfficeFile = new FixedTextField(40);
		// Read-only, so the path changes only through the browse button.
		backOfficeFile.setEditable(false);
        gbh.stretchHorizontal();
		gbh.addTopLabeledComponent("backOffice.idFile", backOfficeFile);
        gbh.stretchNone();
        gbh.add(makeBrowseButton(backOfficeFile, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // When the util accepts the chosen path, load refills the path fields, the
                    // form and the table from the record.
                    if(PublisherIdentityUtil.setBackOfficeIdFile(backOfficeFile.getText()))
                        load();
                } catch(Exception ex) {
                    // Any failure from the util is shown with its message under the bad-file
                    // title.
                    error("error.badIdFile", ex.getMessage());
                }
            }
        }));
        gbh.nextRow();
        clientServerFile = new FixedTextField(40);
        clientServerFile.setEditable(false);
        clientFile = new FixedTextField(40);
        clientFile.setEditable(false);
        return panel;
    }

    private JButton makeBrowseButton(TextField file, ActionListener listener) {
        JButton chooseFile = new SmallButton("browse");
        chooseFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fcd = new JFileChooser();
                // The second setCurrentDirectory replaces this one; JFileChooser uses the parent
                // of a file path, so a field holding a file path opens the dialog in that file's
                // folder.
                fcd.setCurrentDirectory(new File(System.getProperty("user.home")));
                fcd.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fcd.setCurrentDirectory(new File(file.getText()));
                if(fcd.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                    file.setText(fcd.getSelectedFile().getPath());
                // The extra listener runs whether or not the user approved, so after a cancel it
                // sees the unchanged path.
                if(listener != null)
                    listener.actionPerformed(e);
            }
        });
        return chooseFile;
    }

    /**
     * Builds a panel laid out as a rows-by-cols grid with the given gaps in pixels.
     */
    private JPanel createGridPanel(int rows, int cols, int hgap, int vgap) {
        JPanel panel = new JPanel();
        GridLayout gridLayout = new GridLayout(rows,cols);
        gridLayout.setHgap(hgap);
        gridLayout.setVgap(vgap);
        panel.setLayout(gridLayout);
        return panel;
    }

    /**
     * Builds a BorderLayout panel with empty padding on each side.
     */
    private JPanel createBorderPanel(int top, int left, int bottom, int right) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(top,left,bottom,right));
        return panel;
    }
    
    private JComponent createPublisherPanel() {
        TitledPanel panel = new TitledPanel("publisher.panel");
        GridBagHelper gbh = panel.getGridBagHelper();
        identityName = new FixedTextField(16);
        gbh.setRemainder();
        gbh.addTopLabeledComponent("identity.name", identityName);
        gbh.nextRow();
        publisherName = new FixedTextField(16);
        gbh.setRemainder();
        gbh.addTopLabeledComponent("publisher.name", publisherName);
        gbh.nextRow();
        gbh.setWidth(1);
        // One row of five columns with 10 pixels between the key fields.
        JPanel keyPanel = createGridPanel(1, 5, 10, 0);
        for(int i = 0; i < publisherKeys.length; i++) {
            JTextField key = publisherKeys[i] = new FixedTextField(9);
            keyPanel.add(key);
        }
        gbh.addTopLabeledComponent("publisher.keys", keyPanel);
        gbh.stretchHorizontal();
        gbh.add(Box.createHorizontalGlue());
        gbh.nextRow();
        gbh.add(Box.createVerticalStrut(4));
        gbh.nextRow();
        // Validates the name and keys as they stand and shows the parsed expiration and platforms.
        SmallButton checkKeys = new SmallButton("checkKeys");
        checkKeys.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { checkKeys(); }
        });
        gbh.setRemainder();
        gbh.stretchHorizontalNoFill();
        gbh.add(checkKeys);
        gbh.nextRow();
        return panel;
    }

    private JComponent createSignaturePanel() {
        TitledPanel panel = new TitledPanel("signature.panel");
        GridBagHelper gbh = panel.getGridBagHelper();
        Choices choices = new Choices();
        // Each choice value is the signer's map key as a decimal string and its label the signer's
        // display name.
        for(Map.Entry<Integer, Signer> entry : signers.entrySet()) {
            choices.addChoice(Integer.toString(entry.getKey()),entry.getValue().getDisplayName());
        }
        signatureType = new Chooser(choices, 5);
        gbh.addTopLabeledComponent("signature.type", signatureType.getComponent());
        // A new type refills the strength list, and through it the SHA list, for the signer under
        // the parsed key.
        signatureType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typeChanged(Integer.valueOf(signatureType.getSelected()));
            }
        });
        gbh.nextRow();
        // Starts empty; typeChanged fills it according to the chosen signer.
        signatureStrength = new Chooser("signature.strength", 0);
        gbh.addTopLabeledComponent("signature.strength", signatureStrength.getComponent());
        gbh.add(Box.createHorizontalStrut(10));
        shaFamily = new Chooser("sha.strength", 0);
        gbh.addTippedComponent("sha.strength", shaFamily.getComponent());
        gbh.stretchHorizontal();
        gbh.add(Box.createHorizontalGlue());
        gbh.stretchNone();
        gbh.nextRow();
        gbh.add(Box.createVerticalStrut(5));
        gbh.nextRow();

        // Fills the strength list for signer key 0 before the strength listener is attached, so
        // this first fill raises no sha update; the sha list is filled for it here instead.
        typeChanged(0);  // fill in initial choice
        typeChangedStrength(0, 0);
        // Skips when nothing is selected; otherwise it rebuilds the SHA list, e.g. for an RSA
        // signer strength choice 0 gives sha1 and sha256 only, while any other strength choice
        // also adds sha512.
        signatureStrength.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if(null != signatureStrength.getSelected())
            		typeChangedStrength(Integer.valueOf(signatureStrength.getSelected()),Integer.valueOf(signatureType.getSelected()));
            }
        });
        return panel;
    }

    /**
     * Buttons of the multi-signature panel, shown or hidden together by setEnabledMSS.
     */
    SmallButton addRow = new SmallButton("addRow");
    SmallButton delRow = new SmallButton("delRow");
    SmallButton parseRows = new SmallButton("parseRows");
    /**
     * Header labels of the table; static, so filled once by the static block below.
     */
    private final static Vector<Object>    columnNames = new Vector<Object> ();
    /**
     * Static, so every instance shares one row list; each row is a list whose slot 0 holds its
     * index, 1 the identity name, 2 the publisher name, 3 to 7 the key strings, 8 the signer key,
     * 9 the strength choice, 10 the SHA choice, and 11 to 19 key byte arrays.
     */
    private static List< List< Object > > sigObjects = new Vector< List< Object > >();
	/**
	 * Reassigned from table.getModel() before each use, so it always refers to the current table's
	 * model.
	 */
	private DefaultTableModel         tableModel   = new DefaultTableModel ();
    private JTable                    table        = new JTable ();

    static {
        columnNames.add( "Index" );
        columnNames.add( "Signature Type" );
        columnNames.add( "Signature Strength" );
    }
    
    /**
     * Builds and returns the Multiple Signatures panel.
     * @return The formed panel
     */
    private JComponent createMultiSignaturePanel() {
        TitledPanel panel = new TitledPanel("multi.signature.panel");
        panel.setLayout(new BorderLayout());

        // Needs signatureType, so this panel can only be built after createSignaturePanel.
        Font defaultFont = signatureType.getComponent().getFont();
        addRow.addActionListener(e -> addRow());
        delRow.addActionListener(e -> delRow());
        parseRows.addActionListener(e -> parseRows());
		// MSS_ENABLED is false here, so the three buttons start hidden and the frame height drops
		// by 80 pixels.
		setEnabledMSS(MSS_ENABLED);

        JPanel buttonPanel = createBorderPanel(10,10,10,10);
        JPanel smallButtonPanel = createGridPanel(1,3,10,10);
        buttonPanel.setBackground(panel.getBackground());
        smallButtonPanel.setBackground(panel.getBackground());

        // The check box text is two points larger than the type list's font.
        doNotGenerateNewKeys.setFont(defaultFont.deriveFont(Font.PLAIN,defaultFont.getSize()+2));
                            
        buttonPanel.add(doNotGenerateNewKeys,BorderLayout.NORTH);
        smallButtonPanel.add(addRow);
        smallButtonPanel.add(delRow);
        smallButtonPanel.add(parseRows);
        buttonPanel.add(smallButtonPanel,BorderLayout.CENTER);
        panel.add(buttonPanel,BorderLayout.NORTH);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
		// Replaces the field's initial table; the DefaultTableModel made here is the one every row
		// method later gets through getModel.
		table = new JTable( new Vector(),columnNames );
		// Disabled, so the user cannot edit or select cells; rows change only through the add,
		// delete and load methods.
		table.setEnabled(false); // a read only table
        
        ( (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer() ).setHorizontalAlignment( SwingConstants.CENTER );
        ( (DefaultTableCellRenderer)table.getDefaultRenderer( Object.class ) ).setHorizontalAlignment(SwingConstants.CENTER);
        table.setBorder(new LineBorder(Color.GRAY,1));
        table.setBackground(panel.getBackground());
        table.setFont(defaultFont.deriveFont(Font.PLAIN,defaultFont.getSize()));
        table.getTableHeader().setOpaque(false);
        table.getTableHeader().setFont(defaultFont.deriveFont(Font.PLAIN,defaultFont.getSize()));
        table.getTableHeader().setEnabled(false);
        table.getTableHeader().setBorder( BorderFactory.createLineBorder(Color.BLACK));
        table.getTableHeader().setBackground(Color.LIGHT_GRAY);
		// The table sits in no JScrollPane, which is where JTable puts its header on its own, so
		// the header is placed above it by hand.
		tablePanel.add( table.getTableHeader(), BorderLayout.NORTH );
		tablePanel.add( table, BorderLayout.CENTER );
		panel.add( tablePanel, BorderLayout.CENTER );

        // Checking or unchecking the box shows or hides the controls, and unchecking also empties
        // the table and the row list.
        doNotGenerateNewKeys.addActionListener(new ActionListener()
        {
        	public void actionPerformed( final ActionEvent e )
        	{
        		if(doNotGenerateNewKeys.isSelected())
        			setEnabledMSS(true);
        		else
        			setEnabledMSS(false);
        	}
        } );

        return panel;
    }
    
    /**
	 * Set the enabled state of the objects available in the Multiple Signature Strength feature.
	 * 
	 * @param isEnabled whether the feature's controls are shown; when false the table is cleared
	 */
	private void setEnabledMSS(boolean isEnabled)
	{

    	if(isEnabled)
		{
            // The frame grows by 80 pixels when the controls appear and shrinks by 80 when they
            // vanish, so each call moves the height in its direction.
            frame.setSize(frame.getWidth(), frame.getHeight() + 80);
            addRow.show();
            delRow.show();
            parseRows.show();
            table.getTableHeader().show();
        }
        else
        {
            frame.setSize(frame.getWidth(), frame.getHeight() - 80);
            addRow.hide();
            delRow.hide();
            parseRows.hide();
            table.getTableHeader().hide();
        }

		// delRows runs before the list is cleared, since it removes as many model rows as the list
		// holds; with the list emptied, a later parseRows stores an empty entry list on the
		// record.
		if (!isEnabled)
		{
			delRows();
			sigObjects.clear();
		}
	}
	
    

    private JPanel createButtonPanel() {
        JPanel panel = createGridPanel(1, 3, 20, 0);
        panel.setBorder(new EmptyBorder(10,10,10,10));
		// Cancel closes without saving; anything already saved stays written.
		JButton cancel = new Button("cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) { close(); }
		});
		panel.add(cancel);
		JButton save = new Button("save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) { save(); }
		});
		panel.add(save);
		// Saves as the middle button does but then closes, and only when the whole save succeeded.
		JButton close = new Button("save.and.exit");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { save(true); }
		});
		panel.add(close);
		return panel;
	}

    /**
     * Builds the check-keys result: an expiration panel, and a platform panel only when the key
     * set lists any platforms.
     */
    private JPanel createKeyPanel(PublisherKeys pk) {
        Panel  panel = new Panel();
        GridBagHelper gbh = panel.getGridBagHelper();
        gbh.stretchHorizontal();
        TitledPanel expPanel = new TitledPanel("expiration");
        gbh.add(expPanel);
        gbh.nextRow();
        GridBagHelper egb = expPanel.getGridBagHelper();
        // Shows the expiration as the text PublisherKeys returns.
        egb.add(new JLabel(pk.getExpiration()));
        egb.stretchHorizontal();
        egb.add(Box.createHorizontalGlue());
        egb.stretchNone();
        egb.nextRow();
        List<String> platforms = pk.getPlatformDescriptions();
        if(!platforms.isEmpty()) {
            // Adds 8 pixels of space under the expiration when a platform panel follows.
            egb.add(Box.createVerticalStrut(8));
            egb.nextRow();
            TitledPanel platPanel = new TitledPanel("platforms");
            gbh.add(platPanel);
            gbh.nextRow();
            GridBagHelper pgb = platPanel.getGridBagHelper();
            pgb.nextRow();
            for(String label : platforms) {
                pgb.add(new JLabel(label));
                pgb.nextRow();
            }
        }
        return panel;
    }

    private void addRsaChoices()
	{
		addRsaChoices( false );
	}

    /**
     * Fills the dialog's strength list when isChooser is true, else the main one, with choice
     * values 0 to 4 in this order; SignatureDigestMapper turns these indices, with the SHA choice,
     * into a record strength.
     */
    private void addRsaChoices(boolean isChooser)
    {
        int index = 0;
        if(isChooser) {
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "rsa.512.label");
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "rsa.1024.label");
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "rsa.2048.label");
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "rsa.3072.label");
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "rsa.4096.label");
	        signatureStrengthChooser.setEnabled(true);
		} else{
	        signatureStrength.addChoice(Integer.toString(index++), "rsa.512.label");
	        signatureStrength.addChoice(Integer.toString(index++), "rsa.1024.label");
	        signatureStrength.addChoice(Integer.toString(index++), "rsa.2048.label");
	        signatureStrength.addChoice(Integer.toString(index++), "rsa.3072.label");
	        signatureStrength.addChoice(Integer.toString(index++), "rsa.4096.label");
	        signatureStrength.setEnabled(true);
		}
    }

    private void addEcDsaChoices()
	{
		addEcDsaChoices( false );
	}
    
    /**
     * Same pattern with three choices, values 0 to 2.
     */
    private void addEcDsaChoices(boolean isChooser)
    {
        int index = 0;
        if(isChooser) {
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "trl.113.label");
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "trl.163.label");
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "trl.239.label");
	        signatureStrengthChooser.setEnabled(true);
		} else {
	        signatureStrength.addChoice(Integer.toString(index++), "trl.113.label");
	        signatureStrength.addChoice(Integer.toString(index++), "trl.163.label");
	        signatureStrength.addChoice(Integer.toString(index++), "trl.239.label");
	        signatureStrength.setEnabled(true);
		}
    }

    private void addLicenseKeyChoices()
	{
		addLicenseKeyChoices( false );
	}
    
    /**
     * Gives one choice, value 0, and disables the list, so the user cannot change the strength for
     * this signer type.
     */
    private void addLicenseKeyChoices(boolean isChooser)
    {
        int index = 0;
        if(isChooser) {
	        signatureStrengthChooser.addChoice(Integer.toString(index++), "lk.48.label");
	        signatureStrengthChooser.setEnabled(false);
		} else {
	        signatureStrength.addChoice(Integer.toString(index++), "lk.48.label");
	        signatureStrength.setEnabled(false);
		}
    }

    private void typeChanged(int index)
	{
		typeChanged(index, false);
	}

    /**
     * Looks up the signer under index and clears both strength and SHA lists of the main form or,
     * with isChooser, of the dialog. A null signer leaves both lists empty and disabled; a signer
     * of none of the three known types leaves them empty with their enabled state unchanged.
     */
    private void typeChanged(int index, Boolean isChooser)
    {
    	if(isChooser)
    	{
    		signerChooser  = signers.get(index);
	        signatureStrengthChooser.clear();
	        shaFamilyChooser.clear();
	        if(null == signerChooser)
	        {
	            signatureStrengthChooser.setEnabled(false);
	            shaFamilyChooser.setEnabled(false);
	        }
	        if(signerChooser instanceof RsaSigner)
	        	addRsaChoices(isChooser);
	        else if(signerChooser instanceof EcDsaSigner)
	        	addEcDsaChoices(isChooser);
	        else if(signerChooser instanceof LicenseKeySigner)
                addLicenseKeyChoices(isChooser);
    	}
        else
        {
	        signer  = signers.get(index);
	        signatureStrength.clear();
	        shaFamily.clear();
	        if(null == signer)
	        {
	            signatureStrength.setEnabled(false);
	            shaFamily.setEnabled(false);
	        }
	        if(signer instanceof RsaSigner)
	            addRsaChoices();
	        else if(signer instanceof EcDsaSigner)
	        	addEcDsaChoices();
	        else if(signer instanceof LicenseKeySigner)
                addLicenseKeyChoices();
        }
    }
    
    private void typeChangedStrength(int strengthSelected, int signatureType)
	{
		typeChangedStrength( strengthSelected, signatureType, false );
	}
    
    /**
     * Rebuilds the SHA list for a strength choice; signatureType is the signer map key, and
     * isChooser selects the dialog's lists over the main form's.
     */
    private void typeChangedStrength(int strengthSelected, int signatureType, boolean isChooser)
    {
    	Signer tempSigner = signers.get(signatureType);
    	if(isChooser)
    	{
	    	if(tempSigner instanceof RsaSigner)
	        {
	        	int index = 0;
	            shaFamilyChooser.clear();
	            shaFamilyChooser.addChoice(Integer.toString(index++), "sha1.label");
	            shaFamilyChooser.addChoice(Integer.toString(index++), "sha256.label");
            	// The first RSA strength choice gets only sha1 (0) and sha256 (1); any other also
            	// gets sha512 (2).
            	if(0 != strengthSelected)
                	shaFamilyChooser.addChoice(Integer.toString(index++), "sha512.label");
            	shaFamilyChooser.setEnabled(true);
	        }
	        else if(signerChooser instanceof EcDsaSigner)
	        {
	        	shaFamilyChooser.clear();
	        	// This signer type has a single fixed SHA choice, so the list is disabled.
	        	shaFamilyChooser.addChoice(Integer.toString(0), "sha1.label");
                shaFamilyChooser.setEnabled(false);
	        }
	        else if(signerChooser instanceof LicenseKeySigner)
	        {
	        	shaFamilyChooser.clear();
	        	// This signer type has no hash, shown as the single choice 0.
	        	shaFamilyChooser.addChoice(Integer.toString(0), "sha.none.label");
                shaFamilyChooser.setEnabled(false);
	        }
    	}
    	else
    	{    	
	    	if(tempSigner instanceof RsaSigner)
	        {
	        	int index = 0;
	            shaFamily.clear();
	            shaFamily.addChoice(Integer.toString(index++), "sha1.label");
	            shaFamily.addChoice(Integer.toString(index++), "sha256.label");
	            // Strength choice 0 leaves sha512 out, e.g. choice 2 yields the values 0, 1 and 2.
	            if(0 != strengthSelected)
	                shaFamily.addChoice(Integer.toString(index++), "sha512.label");
	            shaFamily.setEnabled(true);        
	        }
	        else if(signer instanceof EcDsaSigner)
	        {
	        	shaFamily.clear();
	            shaFamily.addChoice(Integer.toString(0), "sha1.label");
	            shaFamily.setEnabled(false);        
	        }
	        else if(signer instanceof LicenseKeySigner)
	        {
	        	shaFamily.clear();
	            shaFamily.addChoice(Integer.toString(0), "sha.none.label");
	            shaFamily.setEnabled(false);        
	        }
    	}
    }

    /**
     * On a validation failure notifyFailed highlights the bad field and the dialog is not shown.
     */
    private void checkKeys()
    {
        PublisherKeys pk;
        try {
            pk = validateKeys();
        } catch(Exception e) {
            notifyFailed(e, "error.checkKeys");
            return;
        }
        showOneButtonDialog("info.checkKeys", "option.OK", createKeyPanel(pk), JOptionPane.INFORMATION_MESSAGE);
    }
    
    private File getFile()
    {
        return showFileChooser(JFileChooser.FILES_ONLY);
    }

    /**
     * Asks for a directory; null when the user cancels.
     */
    private File getDirectory()
    {
        return showFileChooser(JFileChooser.DIRECTORIES_ONLY);
    }

    /**
     * Returns null when the dialog is cancelled or throws before a selection is read. A selected
     * path that does not exist is reported and still returned, so callers get a non-null File.
     */
    private File showFileChooser(int fileType)
    {
        File selectedFile = null;
    	try
		{
    		JFileChooser fileChooser = new JFileChooser();
    		fileChooser.setFileSelectionMode(fileType);
    		fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
		    if (JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(frame))
		    	return selectedFile;

		    String filePath = fileChooser.getSelectedFile().getPath();
		    selectedFile = new File(filePath);
		    if(!selectedFile.exists())
		    {
		    	notifyFailed(new FileNotFoundException(), "error.file.not.found");
		    	return selectedFile;
		    }
		}
    	catch(Exception exp)
    	{
    		notifyFailed(exp, "error.filechooser");
    	}
    	return selectedFile;
    }

	// Warns and returns true when the table already holds an additional signature strength
	private Boolean checkMultipleStrengthEntryWarning()
	{
		// With one row already in the list a second is refused, so the table holds at most one
		// extra strength.
		if (sigObjects != null && sigObjects.size() >= 1)
		{
			JOptionPane.showMessageDialog( frame,
					"Currently, only the original signature strength and one additional signature strength are supported.",
					"Warning", JOptionPane.WARNING_MESSAGE );
			return true;
		}
		return false;
	}

	private void addRow()
	{
		try
		{
			// Stops before building the dialog when the one-row limit is reached.
			if (checkMultipleStrengthEntryWarning())
				return;


			TitledPanel panel = new TitledPanel("signature.panel");
			GridBagHelper gbh = panel.getGridBagHelper();
			Choices choices = new Choices();
			// Mirrors the main signature panel in a dialog so the extra strength is picked the
			// same way.
			for (Map.Entry< Integer, Signer > entry : signers.entrySet())
			{
				choices.addChoice( Integer.toString( entry.getKey() ), entry.getValue().getDisplayName() );
			}
			signatureTypeChooser = new Chooser( choices, 5 );
			gbh.addTopLabeledComponent( "signature.type", signatureTypeChooser.getComponent() );
			signatureTypeChooser.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					typeChanged( Integer.valueOf( signatureTypeChooser.getSelected() ) ,true);
				}
			} );

			gbh.nextRow();
			signatureStrengthChooser = new Chooser( "signature.strength", 0 );
			gbh.addTopLabeledComponent( "signature.strength", signatureStrengthChooser.getComponent() );
			gbh.add( Box.createHorizontalStrut( 10 ) );
			shaFamilyChooser = new Chooser( "sha.strength", 0 );
			gbh.addTippedComponent( "sha.strength", shaFamilyChooser.getComponent() );
			gbh.stretchHorizontal();
			gbh.add( Box.createHorizontalGlue() );
			gbh.stretchNone();
			gbh.nextRow();
			gbh.add( Box.createVerticalStrut( 5 ) );
			gbh.nextRow();

			// Fills the dialog's strength list before its listener is attached, then fills the SHA
			// list for strength 0 of signer 0 directly, as the main panel does.
			typeChanged(0,true);  // fill in initial choice
			signatureStrengthChooser.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					if (null != signatureStrengthChooser.getSelected())
						typeChangedStrength( Integer.valueOf( signatureStrengthChooser.getSelected() ),
								Integer.valueOf( signatureTypeChooser.getSelected() ), true );
				}
			} );
			typeChangedStrength(0,0,true);
			// A null parent centres the dialog on the screen rather than on the frame.
			int result = JOptionPane.showConfirmDialog(
					null, panel, "Please Enter Values", JOptionPane.OK_CANCEL_OPTION );

			if (result == JOptionPane.OK_OPTION)
			{
				// Identity, publisher and keys come from the main form at the moment of OK; only
				// type, strength and SHA come from the dialog.
				List< Object > row = new Vector< Object >();
				row.add(Integer.valueOf(sigObjects.size()));
				row.add( identityName.getText() );
				row.add( publisherName.getText() );
				row.add( publisherKeys[0].getText() );
				row.add( publisherKeys[1].getText() );
				row.add( publisherKeys[2].getText() );
				row.add( publisherKeys[3].getText() );
				row.add( publisherKeys[4].getText() );
				row.add( signatureTypeChooser.getSelected() );
				row.add( signatureStrengthChooser.getSelected() );
				row.add( shaFamilyChooser.getSelected() );
				// Slots 11 to 14 and 16 to 19 get empty arrays, so hasKeys is false for this row
				// and parseRows takes the key set from the parsed record.
				row.add(new byte[0]);
				row.add(new byte[0]);
				row.add(new byte[0]);
				row.add(new byte[0]);
				// Slot 15 carries the record's client symmetric key, which parseRows keeps
				// whenever it is not null.
				row.add(pi.getClientSymmetricKey());
				row.add(new byte[0]);
				row.add(new byte[0]);
				row.add(new byte[0]);
				row.add(new byte[0]);
				sigObjects.add( row );
				// The row goes into both the shared list and the table model, keeping their counts
				// equal for delRows.
				tableModel = (DefaultTableModel)table.getModel();
				tableModel.addRow( getTableRow( row ) );
				tableModel.fireTableDataChanged();
			}
		}
		catch (Exception e)
		{
			notifyFailed( e, "error.checkKeys" );
		}

	}

	/**
	 * Turns a stored row into its table line: index, signer type, and the strength
	 * SignatureDigestMapper derives from the strength and SHA choice indices. A signer key with no
	 * signer throws NullPointerException, which each caller catches and reports.
	 */
	private Object[] getTableRow( List< Object > row )
	{
		Object[] tableRow = new Object[4];

		// Signer for the row's signature type
		Signer recordSigner  = signers.get(Integer.parseInt(row.get( 8 ).toString()));

		int strength =
				SignatureDigestMapper.getIdentityStrength(Integer.parseInt(row.get( 9 ).toString()),
						Integer.parseInt(row.get( 10 ).toString()), recordSigner.getType());
		tableRow[0] = row.get( 0 );
		tableRow[1] = recordSigner.getType();
		tableRow[2] = strength;

		return tableRow;

	}

    /**
     * Rebuilds a row from a loaded entry: the signature type is mapped back to a signer key
     * through SignerFactory, and strength and SHA choice indices are derived from the entry's
     * strength and type.
     */
    private void addRow(DsaEntry dsaEntry)
	{
		try
		{
			List< Object > row = new Vector< Object >();
			row.add(Integer.valueOf(sigObjects.size()));
			row.add( identityName.getText() );
			row.add( publisherName.getText() );
			row.add( publisherKeys[0].getText() );
			row.add( publisherKeys[1].getText() );
			row.add( publisherKeys[2].getText() );
			row.add( publisherKeys[3].getText() );
			row.add( publisherKeys[4].getText() );
			row.add( Integer.toString( SignerFactory.findMatching(dsaEntry.getSignatureType(),pi.getCustomSignatureClassName())) );
			row.add( Integer.toString( SignatureDigestMapper.getSignatureStrengthChoice( dsaEntry.getSignatureStrength(), dsaEntry.getSignatureType()  )) );
			row.add( Integer.toString( SignatureDigestMapper.getShaFamilyChoice( dsaEntry.getSignatureStrength(), dsaEntry.getSignatureType()  )) );
			// All nine byte arrays are copied from the entry, so when they are all non-empty
			// hasKeys lets parseRows reuse them.
			row.add(dsaEntry.getPrivateKey());
			row.add(dsaEntry.getPublicKey());
			row.add(dsaEntry.getServerPrivateKey());
			row.add(dsaEntry.getServerPublicKey());
			row.add(dsaEntry.getClientSymmetricKey());
			row.add(dsaEntry.getObfuscatedPublicKey());
			row.add(dsaEntry.getObfuscatedServerPublicKey());
			row.add(dsaEntry.getObfuscatedPrivateWrappingKey());
			row.add(dsaEntry.getWrappedServerPrivateKey());
			sigObjects.add( row );
			tableModel = (DefaultTableModel)table.getModel();
			tableModel.addRow( getTableRow( row ) );
			tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			notifyFailed( e, "error.checkKeys" );
		}

	}

    	/**
    	 * Appends every list row to the model, first renumbering slot 0 to the row's position;
    	 * e.g. after row 0 of two is deleted the remaining row becomes index 0. The model must be
    	 * empty beforehand.
    	 */
    	private void addRows()
	{
		try
		{
			tableModel = (DefaultTableModel)table.getModel();
			for (int i = 0; i < sigObjects.size(); i++)
			{
				sigObjects.get(i).set( 0, i );
				tableModel.addRow( getTableRow( sigObjects.get(i) ) );
			}
			tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			notifyFailed( e, "error.checkKeys" );
		}

	}

	private void loadRows()
	{
		try
		{
			// Empties the model using the old list's size before the list is replaced.
			delRows();
			// A non-empty list is replaced by a new empty one; an empty list is kept.
			if (sigObjects == null || !sigObjects.isEmpty())
				sigObjects =  new ArrayList< List< Object > >( );

			tableModel = (DefaultTableModel)table.getModel();
			if (tableModel.getRowCount() > 0)
			{
				delRows();
			}

			// A record with entries checks the box, shows the controls and rebuilds one row per
			// entry; a record without entries unchecks and hides them.
			if (pi.getDsaEntryList() != null && !pi.getDsaEntryList().isEmpty())
			{
				doNotGenerateNewKeys.setSelected( true );
				setEnabledMSS(true);
				for (DsaEntry dsaEntry : pi.getDsaEntryList())
					addRow( dsaEntry );
			}
			else
            {
                doNotGenerateNewKeys.setSelected( false );
                setEnabledMSS(false);
            }

			tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
            e.printStackTrace();
			notifyFailed( e, "error.checkKeys" );
		}

	}

    /**
     * Removes the first model row once per list element, which empties the model only while both
     * counts match; a larger list makes removeRow throw, and the error is reported.
     */
    private void delRows()
	{
		try
		{
			tableModel = (DefaultTableModel)table.getModel();
			for (int i = 0; i < sigObjects.size(); i++)
			{
				tableModel.removeRow( 0 );
			}
			tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			notifyFailed( e, "error.checkKeys" );
		}

	}

	private void delRow()
	{
		String rowNumStr;
		// Cancelling the input dialog gives null, which delRow(String) ignores.
		rowNumStr = JOptionPane.showInputDialog(frame, "Please Enter Row Number to Delete:");
		delRow( rowNumStr );
	}
    
    /**
     * Takes a zero-based row number matching the Index column, e.g. "1" with two rows empties the
     * table, drops row 1 and redraws row 0. Text that is not a number throws NumberFormatException
     * and is reported.
     */
    private void delRow(String rowNumStr)
    {
        try
        {
            if (null != rowNumStr && 0 < rowNumStr.length())
            {
                int rowNum = Integer.parseInt( rowNumStr );
                // Looking the row up first makes a bad number throw before the table is emptied,
                // so the table and list stay intact.
                sigObjects.get(rowNum); // fails before anything is removed if the row does not exist
                delRows();
                sigObjects.remove( rowNum );
                addRows();
            }
        }
        catch (Exception e)
        {
            notifyFailed( e, "error.checkKeys" );
        }
    }

	/**
	 * Builds a DSA entry for each row of the table, generating new keys where needed,
	 * and stores the entries in the identity record.
	 */
	private void parseRows()
	{
		// The button shows a success message; save calls the two-argument form without it.
		parseRows( true );
	}


	/**
	 * Returns false after reporting when any row fails; the record's entry list is then left as it
	 * was, since it is set only after every row is parsed.
	 */
	private boolean parseRows(boolean showDialog)
	{
		try
		{

			List< DsaEntry > dsaEntryList = new ArrayList< DsaEntry >(  );
			for (List< Object > row : sigObjects )
			{
				DsaEntry dsaEntry = new DsaEntry();
				// A temporary record per row carries the row's values through validation and
				// parse; pi itself is not changed by these steps.
				PublisherIdentityRecord identityRecord = new PublisherIdentityRecord();
				identityRecord.setName( row.get( 1 ).toString() );
				identityRecord.setPublisherName( row.get( 2 ).toString() );

				// Signer for the row's signature type
				Signer recordSigner  = signers.get(Integer.parseInt(row.get( 8 ).toString()));
				identityRecord.setSignatureType(recordSigner);
				int strength =
                        SignatureDigestMapper.getIdentityStrength(Integer.parseInt(row.get( 9 ).toString()),
                                Integer.parseInt(row.get( 10 ).toString()), recordSigner.getType());
				identityRecord.setSignatureStrength(strength);
				// Identity type is not stored in the row, so each entry takes it from the edited
				// record.
				identityRecord.setIdentityType(pi.getIdentityType());
				PublisherKeys pk = validateKeys( identityRecord.getPublisherName(), new String[]{
						row.get( 3 ).toString(),
						row.get( 4 ).toString(),
						row.get( 5 ).toString(),
						row.get( 6 ).toString(),
						row.get( 7 ).toString()
				} );

				identityRecord.setPublisherKeys( pk.getKeys() );
				identityRecord.parse();

				// Reuse the row's keys when present, otherwise take the newly generated set and store it in the row
				dsaEntry.setSignatureType( identityRecord.getSignatureType() );
				dsaEntry.setSignatureStrength(identityRecord.getSignatureStrength());

				// Stored keys are reused only when the box is checked and all nine arrays are
				// present and non-empty.
				if (doNotGenerateNewKeys.isSelected() && hasKeys(row))
				{
					dsaEntry.setPrivateKey((byte[])row.get(11));
					dsaEntry.setPublicKey((byte[])row.get(12));
					dsaEntry.setServerPrivateKey((byte[])row.get(13));
					dsaEntry.setServerPublicKey((byte[])row.get(14));
					dsaEntry.setClientSymmetricKey((byte[])row.get(15));
					dsaEntry.setObfuscatedPublicKey((byte[])row.get(16));
					dsaEntry.setObfuscatedServerPublicKey((byte[])row.get(17));
					dsaEntry.setObfuscatedPrivateWrappingKey((byte[])row.get(18));
					dsaEntry.setWrappedServerPrivateKey((byte[])row.get(19));
				}
				else
				{

					dsaEntry.setPrivateKey( identityRecord.getPrivateKey() );
					dsaEntry.setPublicKey( identityRecord.getPublicKey() );
					dsaEntry.setServerPrivateKey( identityRecord.getServerPrivateKey() );
					dsaEntry.setServerPublicKey( identityRecord.getServerPublicKey() );

					// A non-null slot 15 keeps its client symmetric key; only a null one takes the
					// parsed record's key.
					if (row.get(15) != null)
						dsaEntry.setClientSymmetricKey((byte[])row.get(15));
					else
						dsaEntry.setClientSymmetricKey(identityRecord.getClientSymmetricKey());
					dsaEntry.setObfuscatedPublicKey( identityRecord.getObfuscatedPublicKey() );
					dsaEntry.setObfuscatedServerPublicKey( identityRecord.getObfuscatedServerPublicKey() );
					dsaEntry.setObfuscatedPrivateWrappingKey( identityRecord.getObfuscatedPrivateWrappingKey() );
					dsaEntry.setWrappedServerPrivateKey( identityRecord.getWrappedServerPrivateKey() );

					// Writes the new key set back into the row, so a later parse with the box
					// checked can reuse it.
					row.set(11,dsaEntry.getPrivateKey());
					row.set(12,dsaEntry.getPublicKey());
					row.set(13,dsaEntry.getServerPrivateKey());
					row.set(14,dsaEntry.getServerPublicKey());
					row.set(15,dsaEntry.getClientSymmetricKey());
					row.set(16,dsaEntry.getObfuscatedPublicKey());
					row.set(17,dsaEntry.getObfuscatedServerPublicKey());
					row.set(18,dsaEntry.getObfuscatedPrivateWrappingKey());
					row.set(19,dsaEntry.getWrappedServerPrivateKey());
				}
				dsaEntryList.add( dsaEntry );

			}
			pi.setDsaEntryList( dsaEntryList );
			if (showDialog)
				JOptionPane.showMessageDialog(frame, "Parsing completed successfully , please press Save and Exit button",
						"Parsing", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		catch (Exception e)
		{
            e.printStackTrace();
			notifyFailed( e, "error.checkKeys" );
			return false;
		}
	}

	/**
	 * True only when slots 11 to 19 all hold non-empty byte arrays; rows made by the add-row
	 * dialog carry empty arrays and so are false.
	 */
	private boolean hasKeys(List<Object> row)
	{
		if (row != null && row.size() >= 15 &&
				row.get(11) != null &&
				row.get(12) != null &&
				row.get(13) != null &&
                row.get(14) != null &&
				row.get(15) != null &&
				row.get(16) != null &&
				row.get(17) != null &&
				row.get(18) != null &&
				row.get(19) != null  &&
                ((byte[])row.get(11)).length > 0 &&
                ((byte[])row.get(12)).length > 0 &&
                ((byte[])row.get(13)).length > 0 &&
                ((byte[])row.get(14)).length > 0 &&
                ((byte[])row.get(15)).length > 0 &&
                ((byte[])row.get(16)).length > 0 &&
                ((byte[])row.get(17)).length > 0 &&
                ((byte[])row.get(18)).length > 0 &&
                ((byte[])row.get(19)).length > 0
        )
			return true;
		return false;
	}

	/**
	 * Checks a row's publisher name and five hex keys; an empty name throws a ValidationException
	 * tied to the publisherName field, and a bad key throws a plain Exception whose message is the
	 * resource key itself.
	 */
	private PublisherKeys validateKeys( String name, String[] keyList ) throws Exception
	{
        name = name.trim();
        if (0 == name.length())
            throw new ValidationException(publisherName, "error.noPublisher");

        int[] keys = new int[keyList.length];
        for(int i = 0; i < keyList.length; i++) {
            try {
                keys[i] = PublisherKeys.fromHex(keyList[i]);
            } catch(Exception e) {
                throw new Exception("error.badPublisherKey");
            }
        }
        return new PublisherKeys(name, keys);
	}


	/**
	 * Fills the path fields from PublisherIdentityUtil and the form from pi, then rebuilds the
	 * table from the record's entries.
	 */
	private void load() {
		backOfficeFile.setText(PublisherIdentityUtil.getBackOfficeIdFile().getAbsolutePath());
        clientServerFile.setText(PublisherIdentityUtil.getClientServerIdFile().getAbsolutePath());
        clientFile.setText(PublisherIdentityUtil.getClientIdFile().getAbsolutePath());
		identityName.setText(pi.getName());
		publisherName.setText(pi.getPublisherName());
        int[] keys = pi.getPublisherKeys();
        // A key array of any other length leaves the key fields as they were.
        if (keys != null && keys.length == publisherKeys.length) { // Don't bother otherwise
            for(int i = 0; i < publisherKeys.length; i++)
                publisherKeys[i].setText(PublisherKeys.toHex(keys[i]));
        }
        // The type is selected first; the strength and SHA choice indices are derived by
        // SignatureDigestMapper from the record's strength and type.
        signatureType.setSelected(Integer.toString(SignerFactory.findMatching(pi.getSignatureType(),pi.getCustomSignatureClassName())));
        signatureStrength.setSelected(Integer.toString(SignatureDigestMapper.getSignatureStrengthChoice(pi.getSignatureStrength(),pi.getSignatureType())));
        shaFamily.setSelected(Integer.toString(SignatureDigestMapper.getShaFamilyChoice(pi.getSignatureStrength(),pi.getSignatureType())));

		loadRows();
	}
	
	private PublisherIdentityRecord loadIdentityFile( File identityFile ) throws IOException, Record.ParseException {
        FileInputStream is = new FileInputStream(identityFile);
		PublisherIdentityRecord publisherIdentity = new PublisherIdentityRecord();
        publisherIdentity.parseAll( is );
        is.close();
		return publisherIdentity;
	}

    /**
     * Saves the backoffice identity file, client identity file and client server identity file
     * into a new timestamp-named directory under the directory chosen by the user.
     *
     * @throws Exception
     */
    private void saveToFile() throws Exception
    {
        File selectedDirectory = getDirectory();
        if(null != selectedDirectory)
        {
            // Colons and dots in the current time text become dashes, giving a name that file
            // systems such as Windows accept as a directory name.
            String outputDirectoryName =  LocalDateTime.now().toString().replaceAll(":","-").replace(".","-");
            File outputDirectory = new File(selectedDirectory,outputDirectoryName);
            outputDirectory.mkdir();
            File clientFile = new File(outputDirectory,IDENTITY_CLIENT_FILE_NAME);
            File clientServerFile = new File(outputDirectory,IDENTITY_CLIENT_SERVER_FILE_NAME);
            File backOfficeFile = new File(outputDirectory,IDENTITY_BACK_OFFICE_FILE_NAME);
            // Writes the client, client-server and back-office files side by side in the new
            // directory.
            PublisherIdentityUtil.save(clientFile,clientServerFile,backOfficeFile);
        }
        else
        {
            // A cancelled chooser ends here, so save reports it as a save error.
            throw new FileNotFoundException("File/Directory Not Found");
        }
    }

    private void save() {
        save(false);
    }

    /**
     * With isFinished true the window closes only after store and the file write both succeed; any
     * failure is reported and the window stays open.
     */
    private void save(boolean isFinished) {
        try {
        	// Rows are parsed first so the record's entry list is current before it is stored and
        	// written.
        	// A failed row parse has shown its error; nothing is saved.
        	if (!parseRows( false ))
        		return;
            // The record is updated before the files are written.
            store();
            saveToFile();
            if (isFinished)
                close();
            else
                JOptionPane.showMessageDialog(frame, "Data saved successfully", "Saving", JOptionPane.INFORMATION_MESSAGE);
        } catch(Exception e) {
            notifyFailed(e, "error.saving");
        }
    }
    
    /**
     * Checks run in order: identity name, then publisher name and keys, then the signer, and the
     * first failure stops the save.
     */
    private void store() throws SignerException {
        String id = identityName.getText().trim();
        if (0 == id.length())
            throw new ValidationException(identityName, "error.noIdentity");
        PublisherKeys pk = validateKeys();
        if(null == signer)
            throw new ValidationException(signatureType.getComponent(), "error.badSignatureType");
        // Parsing the selections also rejects a strength or SHA list with nothing selected, by
        // NumberFormatException.
        int strength = SignatureDigestMapper.getIdentityStrength(Integer.parseInt(signatureStrength.getSelected()),
                Integer.parseInt(shaFamily.getSelected()), signer.getType());
        // With the box checked the record's top-level fields stay as loaded and only its entry
        // list, set by parseRows, changes.
        if(!doNotGenerateNewKeys.isSelected())
        {
            pi.setName(id);
            pi.setPublisherName(pk.getPublisherName());
            pi.setPublisherKeys(pk.getKeys());
            pi.setSignatureType(signer);
            pi.setSignatureStrength(strength);

        }
	}
    
    private PublisherKeys validateKeys() throws SignerException {
    	String name = publisherName.getText().trim();
        if (0 == name.length())
            throw new ValidationException(publisherName, "error.noPublisher");
        int[] keys = new int[publisherKeys.length];
        for(int i = 0; i < publisherKeys.length; i++) {
            try {
                keys[i] = PublisherKeys.fromHex(publisherKeys[i].getText());
            } catch(Exception e) {
                // The exception names the field at fault, so notifyFailed highlights that one key
                // field.
                throw new ValidationException(publisherKeys[i], "error.badPublisherKey");
            }
        }
        PublisherKeys pk = new PublisherKeys(name, keys);
        return pk;
    }
    
    /**
     * The flag is set and notify called under the same monitor show waits on, so the waiting
     * thread sees closed as true when it wakes.
     */
    private void close() {
        frame.dispose();
        synchronized(this) {
            closed = true;
            notify();
        }
    }
    
    /**
     * A ValidationException turns its component red and replaces the title; the colour is reset
     * only after the modal error dialog is dismissed.
     */
    private void notifyFailed(Exception ex, String title) {
        Component c = null;
        if(ex instanceof ValidationException) {
            ValidationException ve = (ValidationException)ex;
            c = ve.getComponent();
            showComponent(c);
            title = "error.validating";
        }
        String message = ex.getMessage();
        // Exceptions without a message are shown by their toString text.
        if (message == null)
            message = ex.toString();
        error(title, message);
        if(c != null)
            revertComponent(c);
    }
    
    private void showComponent(Component c) {
        c.setBackground(UI.ERROR_COLOR);
    }
    
    private void revertComponent(Component c) {
        c.setBackground(UI.CONTROL_BACKGROUND);
    }
    
    private void error(String title, String message) {
        showOneButtonDialog(title, "option.OK", message, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * The custom button sets the pane value to itself, so only a press of it returns OK_OPTION;
     * closing the dialog any other way returns CANCEL_OPTION.
     */
    private int showOneButtonDialog(String title, String buttonBase, Object message, int messageType) {
        Button button = new Button(buttonBase);
        final JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION,
            null, new Object[] { button }, button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pane.setValue(e.getSource());
            }
        });
        JDialog dialog = pane.createDialog(frame, UI.getString(title));
        dialog.setVisible(true);
        Object value = pane.getValue();
        if (value == button)
            return JOptionPane.OK_OPTION;
        return JOptionPane.CANCEL_OPTION;
    }
    
    /**
     * Exception used to communicate invalid input from the user.
     */
    public static class ValidationException extends RuntimeException {
        private Component c;
        
        public ValidationException(Component c, String messageResource) {
            this(c, messageResource, null);
        }
        
        public ValidationException(Component c, String messageResource, Object[] args) {
            // The resource text is formatted with MessageFormat; with null args the pattern is
            // formatted with no arguments.
            super(MessageFormat.format(UI.getString(messageResource), args));
            this.c = c;
        }
        
        public Component getComponent() {
            return c;
        }
    }

	private static final String FONT_NAME = "SansSerif";
    
	/**
	 * Static initialisers run in source order, so this font exists before the block below
	 * registers it.
	 */
	public static final Font messageFont = new Font(FONT_NAME,Font.PLAIN,17);
	static {
		// Default message font for JOptionPane dialogs
		UIManager.put("OptionPane.messageFont",new FontUIResource(messageFont));
	}
}
