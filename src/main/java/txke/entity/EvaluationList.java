/*
 * Pairs the total evaluation count with the Evaluation entries loaded so far.
 */
package txke.entity;

import java.util.ArrayList;

public class EvaluationList {

	/** 总的评测数量* */
	public int totalNum;

	/** 评测列表* */
	public ArrayList<Evaluation> evaluationList = new ArrayList<Evaluation>();
	
	public void reset(){
		// Zeroes the count and clears the same list instance, so references held elsewhere also
		// see it empty.
		totalNum = 0;
		if (evaluationList != null) {
			evaluationList.clear();
		}
	}
}
