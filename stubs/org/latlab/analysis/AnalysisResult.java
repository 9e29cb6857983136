// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.latlab.util.Function;
import org.latlab.util.Variable;

/**
 * The interpretation of a set of latent variables, taken together as one joint latent: the
 * manifests considered, their pairwise MI (PMI) with the latent, the cumulative MI (CMI) of the
 * manifests added in order of decreasing PMI, the total MI (TMI) of all of them, the manifests
 * selected for display, the prior of the latent and the class-conditional distributions
 * P(manifest | latent state). MI is in nats. The selected lists are index-aligned.
 */
public class AnalysisResult {

	private final List<Variable> latents;

	/**
	 * The single latent itself, or a variable whose states are the joint states of the latents
	 * (the first latent varying slowest).
	 */
	private final Variable jointLatent;

	private final Function prior;

	/**
	 * All manifests considered, in order of decreasing PMI, with their PMI and the CMI of each
	 * prefix of that order.
	 */
	private final List<Variable> manifests;

	private final List<Double> pmiSeq;

	private final List<Double> cmiSeq;

	/**
	 * For each manifest, P(manifest | latent state) laid out state by state of the latent.
	 */
	private final Map<Variable, double[]> ccpds;

	private List<Variable> selectedManifests;

	private List<Double> selectedCmiSeq;

	private double selectedMaxCmiPercent;

	AnalysisResult(List<Variable> latents, Variable jointLatent, double[] prior,
			List<Variable> manifests, List<Double> pmiSeq, List<Double> cmiSeq,
			Map<Variable, double[]> ccpds) {
		this.latents = latents;
		this.jointLatent = jointLatent;
		this.prior = Function.createFunction(Collections.singletonList(jointLatent));
		System.arraycopy(prior, 0, this.prior.getCells(), 0, prior.length);
		this.manifests = manifests;
		this.pmiSeq = pmiSeq;
		this.cmiSeq = cmiSeq;
		this.ccpds = ccpds;
	}

	/**
	 * Selects the manifests given with their cumulative MI, and records the share of the total
	 * MI that counts as reached.
	 */
	void select(List<Variable> selected, List<Double> selectedCmi, double maxCmiPercent) {
		selectedManifests = selected;
		selectedCmiSeq = selectedCmi;
		selectedMaxCmiPercent = maxCmiPercent;
	}

	/**
	 * Selects the shortest prefix of the PMI order whose CMI reaches the given share of the total
	 * MI (all manifests if none does).
	 */
	void select(double maxCmiPercent) {
		int count = 0;
		while (count < manifests.size()
				&& (count == 0 || cmiSeq.get(count - 1) < maxCmiPercent * getTmi())) {
			count++;
		}
		select(new ArrayList<Variable>(manifests.subList(0, count)), new ArrayList<Double>(
				cmiSeq.subList(0, count)), maxCmiPercent);
	}

	List<Variable> getLatents() {
		return latents;
	}

	/**
	 * All manifests considered, in order of decreasing PMI.
	 */
	List<Variable> getManifests() {
		return manifests;
	}

	List<Double> getPmiSeq() {
		return pmiSeq;
	}

	List<Double> getCmiSeq() {
		return cmiSeq;
	}

	double[] getCcpdTable(Variable manifest) {
		return ccpds.get(manifest);
	}

	public List<Variable> getSelectedManifests() {
		return selectedManifests;
	}

	public List<Double> getSelectedPmiSeq() {
		List<Double> result = new ArrayList<Double>();
		for (Variable manifest : selectedManifests) {
			result.add(pmiSeq.get(manifests.indexOf(manifest)));
		}
		return result;
	}

	public List<Double> getSelectedCmiSeq() {
		return selectedCmiSeq;
	}

	/**
	 * The MI between the latent and all manifests considered (0 when there are none).
	 */
	public double getTmi() {
		return cmiSeq.isEmpty() ? 0 : cmiSeq.get(cmiSeq.size() - 1);
	}

	public double getSelectedMaxCmiPercent() {
		return selectedMaxCmiPercent;
	}

	/**
	 * The manifests considered, ordered by name.
	 */
	public List<Variable> getNaturalOrder() {
		List<Variable> result = new ArrayList<Variable>(manifests);
		Collections.sort(result);
		return result;
	}

	/**
	 * The name of the latent, or the names of the latents joined by "-".
	 */
	public String getLatentName() {
		return jointLatent.getName();
	}

	public int getLatentCardinality() {
		return jointLatent.getCardinality();
	}

	/**
	 * The name of a state of the latent; for several latents, their states as name=state.
	 */
	public String getStateName(int state) {
		return jointLatent.getStates().get(state);
	}

	/**
	 * P(latent).
	 */
	public Function getPrior() {
		return prior;
	}

	/**
	 * For each selected manifest, P(manifest | latent = state) over the manifest's states.
	 */
	public List<Function> getSelectedCcpds(int state) {
		List<Function> result = new ArrayList<Function>();
		for (Variable manifest : selectedManifests) {
			Function ccpd = Function.createFunction(Collections.singletonList(manifest));
			int cardinality = manifest.getCardinality();
			System.arraycopy(ccpds.get(manifest), state * cardinality, ccpd.getCells(), 0,
					cardinality);
			result.add(ccpd);
		}
		return result;
	}

	/**
	 * A description of the result: the prior, the MI of the selected manifests, and for each
	 * latent state the most probable state of each selected manifest.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		double[] p = prior.getCells();
		double tmi = getTmi();

		text.append(String.format("Latent variable%s: %s, %d states.%n",
				latents.size() > 1 ? "s" : "", names(latents), getLatentCardinality()));
		text.append("Prior:");
		for (int s = 0; s < p.length; s++) {
			text.append(String.format(" %s %s%s", getStateName(s), number(p[s]),
					s + 1 < p.length ? ";" : ".\n"));
		}

		if (manifests.isEmpty()) {
			text.append("No manifest variable is considered.\n");
			return text.toString();
		}

		text.append(String.format(
				"The mutual information between the latent and the %d manifest variables "
						+ "considered is %s.%n", manifests.size(), number(tmi)));
		double reached = selectedCmiSeq.isEmpty() ? 0
				: selectedCmiSeq.get(selectedCmiSeq.size() - 1);
		text.append(String.format("The %d selected manifest variables cover %s of it:%n",
				selectedManifests.size(), percent(tmi > 0 ? reached / tmi : 0)));
		List<Double> selectedPmi = getSelectedPmiSeq();
		for (int i = 0; i < selectedManifests.size(); i++) {
			text.append(String.format("  %s: pairwise MI %s, cumulative MI %s (%s)%n",
					selectedManifests.get(i).getName(), number(selectedPmi.get(i)),
					number(selectedCmiSeq.get(i)),
					percent(tmi > 0 ? selectedCmiSeq.get(i) / tmi : 0)));
		}

		for (int s = 0; s < p.length; s++) {
			text.append(String.format("%s (prior %s):", getStateName(s), number(p[s])));
			List<Function> stateCcpds = getSelectedCcpds(s);
			for (int i = 0; i < stateCcpds.size(); i++) {
				Variable manifest = selectedManifests.get(i);
				double[] cells = stateCcpds.get(i).getCells();
				int best = 0;
				for (int x = 1; x < cells.length; x++) {
					if (cells[x] > cells[best]) {
						best = x;
					}
				}
				text.append(String.format(" %s=%s (%s)%s", manifest.getName(), manifest
						.getStates().get(best), number(cells[best]),
						i + 1 < stateCcpds.size() ? "," : ""));
			}
			text.append(".\n");
		}

		return text.toString();
	}

	private static String names(List<Variable> variables) {
		StringBuilder text = new StringBuilder();
		for (Variable variable : variables) {
			text.append(text.length() > 0 ? ", " : "").append(variable.getName());
		}
		return text.toString();
	}

	private static String number(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static String percent(double share) {
		return String.format(Locale.ROOT, "%.0f%%", share * 100);
	}
}
