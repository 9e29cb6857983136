package hk.zendeto.cse.lantern.ui;

import java.text.NumberFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

/**
 * The class-conditional distributions of one latent state as a table: one row per manifest, its
 * name and then the probability of each of its states. A state column is headed by the state name
 * when all manifests that reach it name that state alike; otherwise it is headed s0, s1, ... and
 * each cell names its state.
 */
public class CcpdTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 4302870326212906134L;
	private final List<Function> _ccpds;
	private final String[] _stateHeaders;
	private final NumberFormat _nf = NumberFormat.getInstance();

	public CcpdTableModel(List<Function> ccpds)
	{
		_ccpds = ccpds;
		_nf.setMaximumFractionDigits(2);

		int maxCard = 0;
		for (Function ccpd : ccpds) {
			maxCard = Math.max(maxCard, getManifest(ccpd).getCardinality());
		}

		// Null marks a column whose manifests name its state differently.
		_stateHeaders = new String[maxCard];
		for (int i = 0; i < maxCard; ++i) {
			String header = null;
			for (Function ccpd : ccpds) {
				List<String> states = getManifest(ccpd).getStates();
				if (i >= states.size()) {
					continue;
				}
				if (header == null) {
					header = states.get(i);
				}
				else if (!header.equals(states.get(i))) {
					header = null;
					break;
				}
			}
			_stateHeaders[i] = header;
		}
	}

	private static Variable getManifest(Function ccpd)
	{
		return ccpd.getVariables().get(0);
	}

	@Override
	public int getRowCount()
	{
		return _ccpds.size();
	}

	@Override
	public int getColumnCount()
	{
		return _stateHeaders.length + 1;
	}

	@Override
	public String getColumnName(int column)
	{
		if (column == 0) {
			return Localizer.localize("GefBase", "Manifest");
		}

		String header = _stateHeaders[column - 1];
		return header != null ? header : "s" + (column - 1);
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		Function ccpd = _ccpds.get(row);
		Variable manifest = getManifest(ccpd);

		if (column == 0) {
			return manifest.getName();
		}

		int state = column - 1;
		if (state >= manifest.getCardinality()) {
			return "";
		}

		String value = _nf.format(ccpd.getCells()[state]);
		return _stateHeaders[state] != null ? value
				: manifest.getStates().get(state) + ": " + value;
	}
}
