package ua.garsarex.memory.fragments;

public class GameDialogFragment extends MessageFragment {
}
