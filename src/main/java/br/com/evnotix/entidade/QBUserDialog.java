package br.com.evnotix.entidade;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.users.model.QBUser;

/**
 * A QuickBlox user paired with its chat dialog. The dialog is null until set.
 */
public class QBUserDialog extends QBUser {
	
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 2886288577344076811L;
	private QBDialog dialog;
	
	/** Para recuperar o dialog */
	public QBDialog getDialog() {
		return dialog;
	}
	
	/** Para setar o dialog */
	public void setDialog(QBDialog dialog) {
		this.dialog = dialog;
	}	
}
