package hk.zendeto.cse.lantern.commands;

import javax.swing.JFrame;

public class ParallelEastCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = 3307651941180052270L;

	public ParallelEastCmd(JFrame parent) {
		super("LearnLtm");
	}
}
