package octoshape.osa2.listeners;

import octoshape.osa2.Problem;

/**
 * Stand-in for the Octoshape SDK's ProblemListener (not served).
 */
public interface ProblemListener {
    void gotProblem(Problem problem);
}
