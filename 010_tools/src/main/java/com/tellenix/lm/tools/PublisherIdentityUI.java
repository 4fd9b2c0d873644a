/*
 * Swing editor for a PublisherIdentityRecord: show loads the record and the three id-file paths
 * into a frame, then blocks its calling thread until close sets the closed flag and notifies.
 * Browse buttons pick a file and pass the path to PublisherIdentityUtil, and the back-office one
 * reloads the form when that call returns true. Finish runs store, which checks the fields through
 * validateKeys and the selected signer before writing them into the record, then saves through
 * PublisherIdentityUtil and closes. Failures go to notifyFailed, which tints a
 * ValidationException's component while the error dialog is open. Choosing a signature type makes
 * typeChanged refill the strength chooser from that signer.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.swing.Button;
import com.tellenix.lm.swing.ButtonPanel;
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

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The UI for managing the Publisher Identity information.
 */
public class PublisherIdentityUI implements PublisherIdentityInput
{
	/**
	 * Carries the component whose input failed along with a message built by formatting a UI
	 * resource string with MessageFormat, so notifyFailed can tint that component.
	 */
	public static class ValidationException extends RuntimeException
	{
		private Component c;

		public ValidationException(Component c, String messageResource)
		{
			this(c, messageResource, null);
		}

		public ValidationException(Component c, String messageResource, Object[] args)
		{
			super(MessageFormat.format(UI.getString(messageResource), args));
			this.c = c;
		}

		public Component getComponent()
		{
			return c;
		}
	}

	/**
	 * Set by show, read by load and written only by store once every check has passed.
	 */
	private PublisherIdentityRecord pi;

	/* set by close, guards the wait in show */
	private volatile boolean closed;

	/* UI parent frame */
	
	private JFrame frame;

	private TextField backOfficeFile;
	private TextField clientServerFile;
	private TextField clientFile;

	/* publisher identity panel */

	private FixedTextField identityName;
	private FixedTextField publisherName;
	/**
	 * One field per key; load fills them only when the record holds exactly this many keys, and
	 * validateKeys parses each one.
	 */
	private FixedTextField[] publisherKeys = new FixedTextField[5];
	private Chooser signatureType;
	private Chooser signatureStrength;
	
	/**
	 * Stacks the id-file, publisher, signature and button panels in rows, and routes the window's
	 * close box to close so that a waiting show returns.
	 */
	public PublisherIdentityUI()
	{
		UI.initLookAndFeel();
		
		frame = new JFrame();
		frame.setTitle(UI.getString("title"));
		frame.addWindowListener(new WindowAdapter()
		{
			@Override public void windowClosing(WindowEvent e)
			{
				close();
			}
		});

		SolidPanel panel = new SolidPanel(UI.BACKGROUND);
		frame.getContentPane().add(panel);
		GridBagHelper gbh = panel.getGridBagHelper();

		gbh.stretchHorizontal();
		gbh.add(createIdFilePanel());
		gbh.nextRow();

		gbh.add(createPublisherPanel());
		gbh.nextRow();

		gbh.add(createSignaturePanel());
		gbh.nextRow();

		// This empty row takes any extra height, so the panels above keep their size and the
		// buttons stay at the bottom.
		gbh.stretchVertical();
		gbh.add(Box.createHorizontalGlue());
		gbh.stretchHorizontal();
		gbh.nextRow();

		gbh.add(createButtonPanel());

		frame.pack();
	}
	
	@Override public void show(PublisherIdentityRecord pi)
	{
		this.pi = pi;
		// Resetting the flag lets the wait below block again when show is called after an earlier
		// close.
		closed = false;
		load();
		
		Dimension screenSize = frame.getToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		// Centers the frame: on a 1920x1080 screen a 600x400 frame is placed at (660, 340).
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);

		// Loops because wait can return without a notify; show returns only after close has set
		// closed under this same monitor, and interrupts are swallowed.
		synchronized (this)
		{
			while (!closed)
			{
				try
				{
					wait();
				}
				catch (Exception e)
				{
					// keeps waiting until close runs
				}
			}
		}
	}

	private JComponent createIdFilePanel()
	{
		TitledPanel panel = new TitledPanel("idFile.panel");
		GridBagHelper gbh = panel.getGridBagHelper();

		backOfficeFile = new FixedTextField(40);
		backOfficeFile.setEditable(false);
		gbh.stretchHorizontal();
		gbh.addTopLabeledComponent("backOffice.idFile", backOfficeFile);
		gbh.stretchNone();
		// Runs after the file dialog whether or not a file was chosen; the form is reloaded only
		// when setBackOfficeIdFile returns true, and any exception is shown as a bad-id-file
		// error.
		gbh.add(makeBrowseButton(backOfficeFile, new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				try
				{
					if (PublisherIdentityUtil.setBackOfficeIdFile(backOfficeFile.getText()))
					{
						load();
					}
				}
				catch (Exception ex)
				{
					error("error.badIdFile", ex.getMessage());
				}
			}
		}));
		gbh.nextRow();

		clientServerFile = new FixedTextField(40);
		clientServerFile.setEditable(false);
		gbh.stretchHorizontal();
		gbh.addTopLabeledComponent("clientServer.idFile", clientServerFile);
		gbh.stretchNone();
		gbh.add(makeBrowseButton(clientServerFile, new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				PublisherIdentityUtil.setClientServerIdFile(clientServerFile.getText());
			}
		}));
		gbh.nextRow();

		clientFile = new FixedTextField(40);
		clientFile.setEditable(false);
		gbh.stretchHorizontal();
		gbh.addTopLabeledComponent("client.idFile", clientFile);
		gbh.stretchNone();
		gbh.add(makeBrowseButton(clientFile, new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				PublisherIdentityUtil.setClientIdFile(clientFile.getText());
			}
		}));
		gbh.nextRow();

		return panel;
	}

	/**
	 * Opens a file dialog that starts at the path in the field; when a file is approved its path
	 * replaces the field text. The listener runs even after a cancel, so it sees unchanged text in
	 * that case.
	 */
	private JButton makeBrowseButton(final TextField file, final ActionListener listener)
	{
		/* choose file button */

		JButton chooseFile = new SmallButton("browse");
		chooseFile.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				JFileChooser fcd = new JFileChooser();
				fcd.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// If this path names a file rather than a directory, JFileChooser starts in its
				// parent directory.
				fcd.setCurrentDirectory(new File(file.getText()));
				if (fcd.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
				{
					file.setText(fcd.getSelectedFile().getPath());
				}
				if (listener != null)
				{
					listener.actionPerformed(e);
				}
			}
		});

		return chooseFile;
	}

	private JComponent createPublisherPanel()
	{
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
		// The first key field gets the label above it; each later one is preceded by a 10-pixel
		// gap and carries the same resource as a tooltip.
		for (int i = 0; i < publisherKeys.length; i++)
		{
			JTextField key = publisherKeys[i] = new FixedTextField(9);
			if (i == 0)
			{
				gbh.addTopLabeledComponent("publisher.keys", key);
			}
			else
			{
				gbh.add(Box.createHorizontalStrut(10));
				gbh.addTippedComponent("publisher.keys", key);
			}
		}
		gbh.stretchHorizontal();
		gbh.add(Box.createHorizontalGlue());
		gbh.nextRow();

		gbh.add(Box.createVerticalStrut(4));
		gbh.nextRow();

		SmallButton checkKeys = new SmallButton("checkKeys");
		checkKeys.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				checkKeys();
			}
		});
		gbh.setRemainder();
		gbh.stretchHorizontalNoFill();
		gbh.add(checkKeys);
		gbh.nextRow();

		return panel;
	}

	/**
	 * The available signature types.
	 */
	private Map<Integer, Signer> signers = SignerFactory.getAllSigners();
	/**
	 * The signer for the selected type, or null when the key is not in the map; store rejects
	 * null.
	 */
	private Signer signer = null;
	
	private JComponent createSignaturePanel()
	{
		TitledPanel panel = new TitledPanel("signature.panel");
		GridBagHelper gbh = panel.getGridBagHelper();
		
		Choices choices = new Choices();
		for (Map.Entry<Integer, Signer> entry : signers.entrySet())
		{
			choices.addChoice(Integer.toString(entry.getKey()), entry.getValue().getDisplayName());
		}
		signatureType = new Chooser(choices, 5);
		gbh.addTopLabeledComponent("signature.type", signatureType.getComponent());
		signatureType.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				typeChanged(Integer.valueOf(signatureType.getSelected()));
			}
		});
		gbh.nextRow();

		signatureStrength = new Chooser("signature.strength", 0);
		gbh.addTopLabeledComponent("signature.strength", signatureStrength.getComponent());
		gbh.stretchHorizontal();
		gbh.add(Box.createHorizontalGlue());
		gbh.stretchNone();
		gbh.nextRow();

		gbh.add(Box.createVerticalStrut(5));
		gbh.nextRow();
		// Fills the strength chooser for key 0 before any record is loaded; if the map has no key
		// 0 the chooser stays disabled.
		typeChanged(0);

		return panel;
	}

	private JPanel createButtonPanel()
	{
		Panel panel = new ButtonPanel();
		GridBagHelper gbh = panel.getGridBagHelper();

		JButton cancel = new Button("cancel");
		cancel.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		gbh.add(cancel);

		gbh.stretchHorizontal();
		gbh.add(Box.createHorizontalGlue());
		gbh.stretchNone();

		JButton finish = new Button("finish");
		finish.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		gbh.add(finish);

		return panel;
	}

	/**
	 * Looks up the signer for the key, then rebuilds the strength choices from its values and
	 * displays, which are paired by index. The chooser is enabled only when there is more than one
	 * strength, so a single choice is kept but cannot be changed.
	 */
	private void typeChanged(int index)
	{
		signer = signers.get(index);
		signatureStrength.clear();
		if (signer == null)
		{
			signatureStrength.setEnabled(false);
		}
		else
		{
			int[] values = signer.getStrengthValues();
			String[] displays = signer.getStrengthDisplays();
			for (int i = 0; i < values.length; i++)
			{
				signatureStrength.addChoice(Integer.toString(values[i]), displays[i]);
			}
			signatureStrength.setEnabled(displays.length > 1);
		}
	}

	/**
	 * Runs the same checks as store, but only shows the resulting expiration and platforms; a
	 * failure is reported under the check-keys title, which notifyFailed replaces for validation
	 * errors.
	 */
	private void checkKeys()
	{
		PublisherKeys pk;
		try
		{
			pk = validateKeys();
		}
		catch (Exception e)
		{
			notifyFailed(e, "error.checkKeys");
			return;
		}
		
		showOneButtonDialog("info.checkKeys", "option.OK", createKeyPanel(pk), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The expiration panel is always present; the platforms panel and the 8-pixel gap added below
	 * the expiration are added only when there is at least one platform description.
	 */
	private JPanel createKeyPanel(PublisherKeys pk)
	{
		Panel panel = new Panel();
		GridBagHelper gbh = panel.getGridBagHelper();
		gbh.stretchHorizontal();

		TitledPanel expPanel = new TitledPanel("expiration");
		gbh.add(expPanel);
		gbh.nextRow();
		GridBagHelper egb = expPanel.getGridBagHelper();
		egb.add(new JLabel(pk.getExpiration()));
		egb.stretchHorizontal();
		egb.add(Box.createHorizontalGlue());
		egb.stretchNone();
		egb.nextRow();

		List<String> platforms = pk.getPlatformDescriptions();
		if (!platforms.isEmpty())
		{
			egb.add(Box.createVerticalStrut(8));
			egb.nextRow();

			TitledPanel platPanel = new TitledPanel("platforms");
			gbh.add(platPanel);
			gbh.nextRow();
			GridBagHelper pgb = platPanel.getGridBagHelper();
			pgb.nextRow();
			for (String label : platforms)
			{
				pgb.add(new JLabel(label));
				pgb.nextRow();
			}
		}

		return panel;
	}

	private void load()
	{
		backOfficeFile.setText(PublisherIdentityUtil.getBackOfficeIdFile().getAbsolutePath());
		clientServerFile.setText(PublisherIdentityUtil.getClientServerIdFile().getAbsolutePath());
		clientFile.setText(PublisherIdentityUtil.getClientIdFile().getAbsolutePath());

		identityName.setText(pi.getName());
		publisherName.setText(pi.getPublisherName());
		// When the key count differs, the key fields keep whatever text they held before.
		int[] keys = pi.getPublisherKeys();
		if (keys != null && keys.length == publisherKeys.length)
		{
			for (int i = 0; i < publisherKeys.length; i++)
			{
				publisherKeys[i].setText(PublisherKeys.toHex(keys[i]));
			}
		}

		// The index from findMatching is turned into the same string form that
		// createSignaturePanel uses for the choice values.
		signatureType.setSelected(Integer.toString(SignerFactory.findMatching(pi.getSignatureType(), pi.getCustomSignatureClassName())));
		signatureStrength.setSelected(Integer.toString(pi.getSignatureStrength()));
	}
	
	/**
	 * The order matters: if store or the save throws, close is skipped, so the frame stays open
	 * and show keeps waiting.
	 */
	private void save()
	{
		try
		{
			store();
			PublisherIdentityUtil.save();
			close();
		}
		catch (Exception e)
		{
			notifyFailed(e, "error.saving");
		}
	}

	/**
	 * Checks identity, then keys, then signer, then parses the strength, and writes nothing to the
	 * record until all pass, so a failed check leaves the record unchanged; a strength selection
	 * that does not parse is reported by save as an error.
	 */
	private void store() throws SignerException
	{
		String id = identityName.getText().trim();
		if (id.length() == 0)
		{
			throw new ValidationException(identityName, "error.noIdentity");
		}

		PublisherKeys pk = validateKeys();

		if (signer == null)
		{
			throw new ValidationException(signatureType.getComponent(), "error.badSignatureType");
		}
		int strength = Integer.parseInt(signatureStrength.getSelected());
		
		pi.setName(id);
		pi.setPublisherName(pk.getPublisherName());
		pi.setPublisherKeys(pk.getKeys());
		pi.setSignatureType(signer);
		pi.setSignatureStrength(strength);
	}

	/**
	 * Requires a non-blank trimmed publisher name and parses each key field from hex; a field that
	 * fails raises a ValidationException naming that field so it is tinted. The declared
	 * SignerException can come only from the PublisherKeys constructor, since parse errors are
	 * caught.
	 */
	private PublisherKeys validateKeys() throws SignerException
	{
		String name = publisherName.getText().trim();
		if (name.length() == 0)
		{
			throw new ValidationException(publisherName, "error.noPublisher");
		}

		int[] keys = new int[publisherKeys.length];
		for (int i = 0; i < publisherKeys.length; i++)
		{
			try
			{
				keys[i] = PublisherKeys.fromHex(publisherKeys[i].getText());
			}
			catch (Exception e)
			{
				throw new ValidationException(publisherKeys[i], "error.badPublisherKey");
			}
		}
		
		PublisherKeys pk = new PublisherKeys(name, keys);
		return pk;
	}

	/**
	 * Disposes the frame first, then sets the flag and notifies under the monitor that show waits
	 * on, waking it.
	 */
	private void close()
	{
		frame.dispose();
		synchronized (this)
		{
			closed = true;
			notify();
		}
	}

	/**
	 * A ValidationException tints its component and switches to the validating title. The message
	 * falls back to toString when null, and the tint is reverted only after the modal error dialog
	 * is dismissed.
	 */
	private void notifyFailed(Exception ex, String title)
	{
		Component c = null;
		if (ex instanceof ValidationException)
		{
			ValidationException ve = (ValidationException)ex;
			c = ve.getComponent();
			showComponent(c);
			title = "error.validating";
		}
		String message = ex.getMessage();
		if (message == null)
		{
			message = ex.toString();
		}
		error(title, message);
		if (c != null)
		{
			revertComponent(c);
		}
	}
	
	private void showComponent(Component c)
	{
		c.setBackground(UI.ERROR_COLOR);
	}

	private void revertComponent(Component c)
	{
		c.setBackground(UI.CONTROL_BACKGROUND);
	}

	private void error(String title, String message)
	{
		showOneButtonDialog(title, "option.OK", message, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A custom option button does not close the pane by itself, so its listener sets the pane
	 * value, which closes the dialog from createDialog. Returns 0 when the button was pressed and
	 * -1 when the dialog was closed some other way.
	 */
	private int showOneButtonDialog(String title, String buttonBase, Object message, int messageType)
	{
		final Button button = new Button(buttonBase);
		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.YES_NO_OPTION, null, new Object[] { button }, button);
		final JOptionPane fpane = pane;
		button.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				fpane.setValue(e.getSource());
			}
		});
		
		JDialog dialog = pane.createDialog(frame, UI.getString(title));
		dialog.setVisible(true);
		
		Object value = pane.getValue();
		if (value == button)
		{
			return 0;
		}
		return -1;
	}
}
